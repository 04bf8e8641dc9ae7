/*
 * Holds the list of files a preview browser pages through and turns a position into a preview
 * download or a viewer fragment. restoreItems must run before the list methods. It builds the list
 * from saved state or from the intent, or starts a background library query whose completion fires
 * the callback. Loads go through loadRequest, which answers unsupported kinds with an immediate
 * fault and passes the rest to PreviewFileLoadManager. discardItem and cancelLoading stop them.
 * Two nested helpers build the thumbnail grid view and its cell spacing.
 */
package com.cybezo.preview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.artifex.mupdf.PreviewItemViewHolder;
import com.cybezo.R;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.decoder.mediaContainer.AudioPreviewFragment;
import com.cybezo.decoder.mediaContainer.VideoPreviewFragment;
import com.cybezo.decoder.pdfcontainer.PdfDecoderFragment;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.fileload.PreviewFileLoadManager;
import com.cybezo.fileload.listener.OnPreviewDownloadUpdateListener;
import com.cybezo.imagecache.ImageSize;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.preview.imagegrid.PreviewThumbGridAdapter;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.List;

public class PreviewSourceManager {

    /**
     * Read from the launching bundle in restoreItems and passed on to the library query.
     */
    private String folderType;
    /**
     * Cleared and refilled in place by GetFullImageItemsFormLibrary.
     */
    ArrayList<FileItem> items;
    protected Context context;

    public PreviewSourceManager(Context context) {
        this.context = context;
    }

    /**
     * Checks run image, document, video, audio in that order, and the first match wins. Anything
     * else gives null, and a null kind reaching loadRequest is reported as not supported.
     */
    private DataTypes.Representation_Kind getRepresentationKind(FileItem fileItem) {
        if (CybezoFileCache.isImageItem(fileItem)) return DataTypes.Representation_Kind.image;
        if (CybezoFileCache.isDocumentItem(fileItem)) return DataTypes.Representation_Kind.pdf;
        if (CybezoFileCache.isVideoItem(fileItem)) return DataTypes.Representation_Kind.video;
        if (CybezoFileCache.isAudioItem(fileItem)) return DataTypes.Representation_Kind.audio;
        return null;
    }

    public int getCount() {
        return items.size();
    }

    public int indexOfItem(FileItem fileItem) {
        return items.indexOf(fileItem);
    }

    public FileItem getItem(int i) {
        if (i >= 0 && i < items.size()) return items.get(i);
        else return null;
    }

    public FileItem findById(long id) {
        for (FileItem item : items) {
            if (id == item.getId()) {
                return item;
            }
        }
        return null;
    }

    protected void loadPreviewById(int index, long reviewId, OnPreviewDownloadUpdateListener listener) {
        LoadPreviewRequest request = LoadPreviewRequest.forReview(getItem(index), reviewId);
        loadRequest(request, listener);
    }

    public void loadPreviewAt(int index, OnPreviewDownloadUpdateListener listener) {
        FileItem fileItem = getItem(index);
        loadItemOfKind(fileItem, getRepresentationKind(fileItem), listener);
    }

    public void loadPreviewOfKind(int index, DataTypes.Representation_Kind kind, OnPreviewDownloadUpdateListener listener) {
        loadItemOfKind(getItem(index), kind, listener);
    }

    public void saveItems(Bundle outState) {
        outState.putSerializable("ItemLists", items);
    }

    public void restoreItems(Bundle bundle, Bundle savedInstanceState, FileItem initial, final ItemCacheLoadCallback callback) {
        boolean isFormLibrary = bundle.getBoolean("getFormLibrary");
        folderType = bundle.getString("folder_type");
        // The library query runs only on a fresh start; a saved list under ItemLists wins even
        // when the screen came from the library.
        if (isFormLibrary && (savedInstanceState == null || !savedInstanceState.containsKey("ItemLists"))) {
            // Starts empty and stays so until the background task fills it, so getCount reports 0
            // until then.
            items = new ArrayList<FileItem>();
            Bundle library = new Bundle();
            library.putLong("FolderID", initial.getParent_folder_id());
            library.putString("folder_type", folderType);
            TaskBuilder.getInstance().start(new GetFullImageItemsFormLibrary(this) {
                @Override
                protected void onPostExecute(Object models) {
                    callback.onLoaded();
                }
            }, library);
        } else {
            if (savedInstanceState != null) {
                items = (ArrayList<FileItem>) savedInstanceState.getSerializable("ItemLists");
            } else {
                items = (ArrayList<FileItem>) bundle.getSerializable("ItemLists");
                // With no list in the intent, the browser falls back to showing only the initial
                // item.
                if (items == null || items.size() == 0) {
                    items = new ArrayList<FileItem>();
                    items.add(initial);
                }
            }
            // On this path the callback runs synchronously, before restoreItems returns.
            callback.onLoaded();
        }
    }

    protected void loadRequest(LoadPreviewRequest request, OnPreviewDownloadUpdateListener listener) {
        // && binds tighter than ||, so any of three cases counts as unsupported: video with video
        // preview off, audio with audio preview off, or no kind at all.
        if (DataTypes.Representation_Kind.video.equals(request.kind) && !SettingProvider.getContact(context).isVideoPreviewEnable()
                || DataTypes.Representation_Kind.audio.equals(request.kind) && !SettingProvider.getContact(context).isAudioPreviewEnable()
                || request.kind == null) {
            // The fault is built with the pdf kind name and the not_support reason. It goes
            // straight to the listener, so no download starts.
            DataTypes.Representation representation = DataTypes.Representation.newFaultRepresentation(DataTypes.Representation_Kind.pdf.name());
            representation.representation_fail_reason = "not_support";
            listener.onRepresentationReady(request.item.getId(), representation);
        } else {
            PreviewFileLoadManager.getInstance(context).loadPreviewFile(request, listener);
        }
    }

    protected void loadVersion(DataTypes.FileVersion version, OnPreviewDownloadUpdateListener listener) {
        loadRequest(LoadPreviewRequest.fromFileVersion(version), listener);
    }

    protected void loadItemOfKind(FileItem fileItem, DataTypes.Representation_Kind kind, OnPreviewDownloadUpdateListener listener) {
        loadRequest(LoadPreviewRequest.forPreview(fileItem, kind), listener);
    }

    public Previewable createPreviewable(int i) {
        // Uses items.get directly, so an out of range index throws instead of giving null as
        // getItem does.
        FileItem item = items.get(i);
        if (CybezoFileCache.isImageItem(item)) {
            return new ImageDecoderFragment();
        } else if (CybezoFileCache.isVideoItem(item)) {
            return new VideoPreviewFragment();
        } else if (CybezoFileCache.isAudioItem(item)) {
            return new AudioPreviewFragment();
        } else {
            // Anything not image, video or audio, documents included, falls back to the PDF
            // fragment.
            return new PdfDecoderFragment();
        }
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    public boolean containsItem(FileItem item) {
        return items.contains(item);
    }

    public int removeItem(FileItem item) {
        AppDebug.d("ImageBrowserActivity", "removeItem -- remove ok");
        int idx = -1;
        if (items != null && items.size() > 0) {
            // The index is taken before removal, so the caller learns where the item sat. It is -1
            // when the item is absent or the list is empty or null.
            idx = items.indexOf(item);
            items.remove(item);
        }
        return idx;
    }

    public void cancelLoading() {
        PreviewFileLoadManager.getInstance(context).cancelAllTasks();
    }

    public void discardItemAt(int position) {
        discardItem(getItem(position));
    }

    public int replaceItem(FileItem item) {
        if (items != null && items.size() > 0) {
            // indexOf relies on equals, so the given object takes the place of the first stored
            // item equal to it. The result is -1 when none is equal, or when the list is empty or
            // null.
            int indexOfFirst = items.indexOf(item);
            if (indexOfFirst >= 0) {
                items.set(indexOfFirst, item);
                return indexOfFirst;
            }
        }
        return -1;
    }

    public void discardItem(FileItem item) {
        if (item != null) {
            // All three load kinds for this item are cancelled; a null item is ignored.
            PreviewFileLoadManager.getInstance(context).cancelReview(item);
            PreviewFileLoadManager.getInstance(context).cancelOrigin(item);
            PreviewFileLoadManager.getInstance(context).cancelPreview(item);
        }
    }

    /**
     * Background task that replaces the manager's list with the files of the initial item's parent
     * folder. Its own onPostExecute does nothing, and restoreItems overrides it to fire the load
     * callback.
     */
    class GetFullImageItemsFormLibrary
            extends BaseProcessable {
        final PreviewSourceManager manager; 

        GetFullImageItemsFormLibrary(
                PreviewSourceManager manager) {
            this.manager = manager;
        }

        @Override
        protected Object doInBackground(Bundle extras) {
            long folderId = extras.getLong("FolderID");
            String folderType = extras.getString("folder_type");
            List<FileItem> emptyItems = LibraryService.getInstance(manager.context).getFilesByCategory(
                    folderId, folderType, 
                    folderId > 0 ? SettingProvider.getLibraryQueryOption(this.manager.context) : null);
            boolean result = false;
            // A null result leaves the list as it was and returns false. Otherwise the same list
            // object is cleared and refilled, so references already returned by getItems see the
            // new contents.
            if (emptyItems != null) {
                manager.items.clear();
                manager.items.addAll(emptyItems);
                result = true;
                AppDebug.d("ImageBrowserActivity", "ImageBrowserActivity -- GetFullImageItemsFormLibrary ivThumbImg");
            }
            return Boolean.valueOf(result);
        }

        @Override
        protected void onPostExecute(Object model) {}
    }

    /**
     * createView reads these fields, so itemClickListener, imageSize, spanCount and optionally
     * reviewId are set before calling it.
     */
    public static class GridPreviewCreator {
        public PreviewItemViewHolder.OnItemClickListener itemClickListener;
        public ImageSize imageSize;
        public int spanCount;
        public long reviewId;

        public RecyclerView createView(Context context, ArrayList<FileItem> items) {
            RecyclerView recyclerView;
            recyclerView = new RecyclerView(context);
            // -1 for both sizes is MATCH_PARENT, so the grid fills its parent.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.setBackgroundColor(0xFF000000);
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            int spacing = context.getResources().getDimensionPixelOffset(R.dimen.page_preview_image_spacing);
            GridSpacingItemDecoration spacingDecoration = new GridSpacingItemDecoration(spanCount, spacing, spacing, false);
            recyclerView.addItemDecoration(spacingDecoration);
            recyclerView.setLayoutManager(layoutManager);
            // A positive reviewId picks the adapter form that takes the review id; otherwise the
            // plain form is used.
            if (reviewId > 0) {
                PreviewThumbGridAdapter previewThumbGridAdapter = new PreviewThumbGridAdapter(context, imageSize, reviewId, itemClickListener);
                previewThumbGridAdapter.setItems(items);
                recyclerView.setAdapter(previewThumbGridAdapter);
            } else {
                PreviewThumbGridAdapter previewThumbGridAdapter = new PreviewThumbGridAdapter(context, imageSize, itemClickListener);
                previewThumbGridAdapter.setItems(items);
                recyclerView.setAdapter(previewThumbGridAdapter);
            }
            return recyclerView;
        }
    }

    /**
     * Even gaps between the cells of the thumbnail grid: horizontal between columns, vertical between
     * rows, and around the grid's edge too when includeEdge is set.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int horizontalSpacing;
        private final int verticalSpacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Position modulo spanCount gives the column; position 7 in a three-wide grid is
            // column 1.
            int column = position % spanCount;
            if (includeEdge) {
                // With edges, spanCount 3 and spacing 12 give: column 0 left 12, right 4; column 1
                // left 8, right 8; column 2 left 4, right 12. Every inner gap sums to 4+8 or 8+4 =
                // 12, and each outer edge is 12.
                outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
                outRect.right = (column + 1) * horizontalSpacing / spanCount;
                // Only the first row gets a top gap, while every row gets a bottom one.
                outRect.top = position < spanCount ? verticalSpacing : 0;
                outRect.bottom = verticalSpacing;
            } else {
                // Without edges, spanCount 3 and spacing 12 give: column 0 left 0, right 8; column
                // 1 left 4, right 4; column 2 left 8, right 0. Inner gaps still sum to 12 while
                // the outer sides stay flush.
                outRect.left = column * horizontalSpacing / spanCount;
                outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
                // Rows after the first get verticalSpacing on top, which spaces rows apart; no
                // bottom offset is set.
                outRect.top = position >= spanCount ? verticalSpacing : 0;
            }
        }
    }
}
