/*
 * Base for file-list fragments whose rows show live upload progress. It registers with
 * UploadProgressListener and UploadQueueManager in onCreate and unregisters in onDestroy; between
 * those calls it receives queue additions, removals and per-file state changes. Additions for the
 * current folder trigger refreshTransportList, and a removal that empties the queue triggers a
 * full reload on the main thread. Per-file start, progress, success and fault events go to the
 * UploadTransportStateHolder of the visible row with the matching path. Subclasses switch all of
 * this off by overriding shouldUpdateTransportList.
 */
package com.cybezo.file.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.tran.holder.UploadTransportStateHolder;
import com.cybezo.transport.upload.OnUploadStateChangedListener;
import com.cybezo.transport.upload.UploadProgressListener;
import com.cybezo.transport.upload.UploadQueueManager;
import com.cybezo.utils.FileUtils;

import java.util.ArrayList;

public abstract class FileListWithUploadProgressFragment extends FileListFragment implements UploadQueueManager.OnQueueAddedListener, UploadQueueManager.OnQueueItemRemovedListener, OnUploadStateChangedListener {
    @Override
    public void onNewItemAdded(ArrayList<LocalcontentItem> items) {
        // All conditions must hold: the batch is non-empty, the subclass allows transport updates,
        // and at least one added file targets the folder now shown.
        if (items != null && items.size() > 0 && shouldUpdateTransportList() && shouldUpdatePageList(items)) {
            AppDebug.d(FileListWithUploadProgressFragment.class.getSimpleName(), " ================================>>>>>>>>>> onUploadTaskAdded " + items.size());
            // Makes sure a bundle and its item list exist before the refresh, starting the child
            // count at 0, so an empty or unloaded page can still take the new upload rows.
            if (mFolderItems == null) {
                mFolderItems = new DataTypes.FolderItemBundle();
                mFolderItems.items = new ArrayList<>();
                mFolderItems.children_count = 0;
            }
            if (mFolderItems.items == null)
                mFolderItems.items = new ArrayList<>();
            refreshTransportList();
        }
    }

    @Override
    public void onItemRemoved(LocalcontentItem item) {
        // A full reload happens only once the queue is empty. Removals while other uploads are
        // pending do nothing. The queue calls from the upload worker: the reload runs on the main
        // thread.
        if (shouldUpdateTransportList() && UploadQueueManager.shouldUpdateTransportList(mDirectorItem.getId()) && UploadQueueManager.getUploadTaskNum() == 0)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doUpdate(true);
                }
            });
    }

    @Override
    public void onStart(String path) {
        if (shouldUpdateTransportList()) {
            // Only rows currently attached to the list have holders, so events for files scrolled
            // out of view are dropped and those rows show state only after the next refresh.
            UploadTransportStateHolder holder = getTransportItemHolder(path);
            if (holder != null) {
                holder.onStart(path);
            }
        }
    }

    @Override
    public void onUploadItemSuccess(LocalcontentItem item) {
        if (shouldUpdateTransportList()) {
            UploadTransportStateHolder holder = getTransportItemHolder(item.getPath());
            if (holder != null) {
                holder.onUploadItemSuccess(item);
            }
        }
    }

    @Override
    public void onProgressUpdate(String path, long totalSize, long downloaded) {
        if (shouldUpdateTransportList()) {
            UploadTransportStateHolder holder = getTransportItemHolder(path);
            if (holder != null) {
                holder.onProgressUpdate(path, totalSize, downloaded);
            }
        }
    }


    @Override
    public void onFault(String path) {
        if (shouldUpdateTransportList()) {
            UploadTransportStateHolder holder = getTransportItemHolder(path);
            if (holder != null) {
                holder.onFault(path);
            }
        }
    }

    /**
     * Cancel events are ignored; if a cancel removes the last queued item, onItemRemoved still
     * reloads the list.
     */
    @Override
    public void onCancel(String path) {
    }

    /**
     * Default on; subclasses return false for pages that must not show upload rows.
     */
    protected boolean shouldUpdateTransportList() {
        return true;
    }

    protected void addTransportListener() {
        // Registers with three separate registries; removeTransportListener must undo all three,
        // or the static managers keep calling a destroyed fragment.
        UploadProgressListener.addOnUploadStateChangedListener(this);
        UploadQueueManager.addOnQueueAddedListener(this);
        UploadQueueManager.addOnQueueItemRemovedListener(this);
    }

    protected void removeTransportListener() {
        UploadProgressListener.removeOnUploadStateChangedListener(this);
        UploadQueueManager.removeOnQueueAddedListener(this);
        UploadQueueManager.removeOnQueueItemRemovedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just while visible, so events can arrive
        // while the view is hidden.
        addTransportListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, pairing with the registration made after
        // super.onCreate.
        removeTransportListener();
    }

    private boolean shouldUpdatePageList(ArrayList<LocalcontentItem> items) {
        boolean isCorrect = false;
        for (LocalcontentItem item : items) {
            // Compares ids with equals, so a file with a null parent id never matches. Example:
            // folder id 42 with added parents 7 and 42 stops at the second file and returns true.
            if (mDirectorItem.getId().equals(item.getParentID())) {
                isCorrect = true;
                break;
            }
        }
        return isCorrect;
    }

    protected UploadTransportStateHolder getTransportItemHolder(String path) {
        // Walks only the child views attached to mFileList and reads each view's tag, so the cost
        // is bounded by the visible rows.
        for (int i = 0; i < mFileList.getChildCount(); i++) {
            View childAt = mFileList.getChildAt(i);
            if (childAt != null && childAt.getTag() instanceof UploadTransportStateHolder) {
                UploadTransportStateHolder stateHolder = (UploadTransportStateHolder) childAt.getTag();
                // A row matches only if its stored path equals the event path and its displayed
                // name starts with the name FileUtils derives from that path.
                if (stateHolder != null && stateHolder.mLocalItem.getPath().equals(path)
                        && stateHolder.getFileName().startsWith(FileUtils.getFileNameByPath(path))) {
                    return stateHolder;
                }
            }
        }
        return null;
    }

    protected LocalcontentItem getTransportItem(String path) {
        ArrayList<Item> fileList = mAdapter.getFileList();
        // A null adapter list becomes empty, so the method returns null instead of looping.
        if (fileList == null) fileList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            Item item = fileList.get(i);
            // The scan expects upload items to lead the adapter list. The first entry that is not
            // a LocalcontentItem ends the search with null, even if a later entry would match.
            if (!(item instanceof LocalcontentItem)) return null;
            if (((LocalcontentItem) item).getPath().equals(path)) {
                return ((LocalcontentItem) item);
            }
        }
        return null;
    }
}
