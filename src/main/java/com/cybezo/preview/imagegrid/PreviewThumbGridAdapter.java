/*
 * Fills a grid of file cells, each showing the file's name above a square file sheet; for picture
 * files each bind also starts an image_256 load through PreviewFileLoadManager. When the load
 * reports the preview ready, the downloaded file is decoded down to near the cell size inside the
 * callback. The bitmap is then posted to the UI thread, where it replaces the sheet only if the
 * cell still shows the same file. A reviewId above 0 asks for the thumbnail within that review;
 * otherwise the file's own is asked for.
 */
package com.cybezo.preview.imagegrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.artifex.mupdf.PreviewItemViewHolder;
import com.cybezo.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.PreviewFileLoadManager;
import com.cybezo.fileload.listener.OnPreviewDownloadUpdateListener;
import com.cybezo.imagecache.ImageSize;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;

import java.util.ArrayList;

/**
 * The preview browser's grid of all its files: a picture's thumbnail (loaded through
 * PreviewFileLoadManager as a thumb request, of the review when reviewId is given) or the file
 * sheet, with the file's name under it. A tap goes to the listener with the cell's position.
 */
public class PreviewThumbGridAdapter extends RecyclerView.Adapter<PreviewItemViewHolder> {

    private final Context context;
    private final ImageSize imageSize;
    /**
     * -1 when built with the shorter constructor; only a value above 0 switches to the review
     * load.
     */
    private final long reviewId;
    private final PreviewItemViewHolder.OnItemClickListener listener;
    private ArrayList<FileItem> items = new ArrayList<FileItem>();

    public PreviewThumbGridAdapter(Context context, ImageSize imageSize, PreviewItemViewHolder.OnItemClickListener listener) {
        this(context, imageSize, -1, listener);
    }

    public PreviewThumbGridAdapter(Context context, ImageSize imageSize, long reviewId, PreviewItemViewHolder.OnItemClickListener listener) {
        this.context = context;
        this.imageSize = imageSize;
        this.reviewId = reviewId;
        this.listener = listener;
    }

    public void setItems(ArrayList<FileItem> items) {
        // Taken as given, not copied; a null list leaves getItemCount at 0.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public PreviewItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewItemViewHolder(LayoutInflater.from(context).inflate(R.layout.preview_pager_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(final PreviewItemViewHolder holder, int position) {
        FileItem item = items.get(position);
        holder.previewPageNumber.setText(item.getName());
        // Width and height both come from imageSize's height, so every cell image is square.
        holder.previewPageImageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize.getHeight(), imageSize.getHeight()));
        // Reset on every bind, so a recycled cell never keeps the last file's thumbnail;
        // non-picture files keep the sheet.
        holder.previewPageImageView.setImageResource(R.drawable.pdf_page);
        // Marks which file the cell now shows; the thumbnail callback compares its fileId against
        // this before drawing.
        holder.previewPageImageView.setTag(item.getId());
        if (!CybezoFileCache.isImageItem(item)) {
            return;
        }
        OnPreviewDownloadUpdateListener thumbListener = new ThumbListener() {
            @Override
            public void onPreviewReady(long fileId, PreviewParams params) {
                final Bitmap bitmap = decode(params.getUri().getPath());
                // A failed decode, or a context that is not an Activity (there is then no way to
                // reach the UI thread here), leaves the sheet in place.
                if (bitmap == null || !(context instanceof Activity)) {
                    return;
                }
                // Boxed once so the UI-thread check compares values with equals, not references.
                final Object tag = fileId;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cell may show another file by now.
                        if (tag.equals(holder.previewPageImageView.getTag())) {
                            holder.previewPageImageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        };
        if (reviewId > 0) {
            PreviewFileLoadManager.getInstance(context).loadPreviewFile(item, reviewId, DataTypes.Representation_Kind.image_256, true, thumbListener);
        } else {
            PreviewFileLoadManager.getInstance(context).loadPreviewFile(item, DataTypes.Representation_Kind.image_256, true, thumbListener);
        }
    }

    /**
     * Decodes only a power-of-two subsample large enough for the cell, which keeps big pictures
     * from loading at full size.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while the next halving keeps both sides at least the cell size; for a
        // 2000x1500 file and a 256 cell, 1 becomes 2 (1000x750), then 4 (500x375), and stops
        // because 2000/8 = 250 is below 256.
        while (options.outWidth / (sample * 2) >= imageSize.getHeight() && options.outHeight / (sample * 2) >= imageSize.getHeight()) {
            sample *= 2;
        }
        // Fresh options drop inJustDecodeBounds so the second pass returns the real bitmap.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A thumbnail either comes or the cell keeps the file sheet.
     */
    private abstract static class ThumbListener implements OnPreviewDownloadUpdateListener {
        /**
         * Every other callback does nothing, so a failed or pending load simply leaves the sheet
         * showing.
         */
        @Override
        public void onRepresentationPolling(long fildId, int polling_times, DataTypes.Representation representation) {
        }

        @Override
        public void onDownloadFailed(long fildId, Exception e) {
        }

        @Override
        public void onDownloadProgress(long fildId, long received, long total) {
        }

        @Override
        public void onDownloadStarted(long fildId) {
        }

        @Override
        public void onRepresentationReady(long fildId, DataTypes.Representation representation) {
        }

        @Override
        public void onRepresentationGenerated(long fildId, DataTypes.Representation representation) {
        }
    }
}
