/*
 * Shows the upload tasks and keeps the visible rows in step with upload events keyed by file path.
 * While the fragment is started, a listener registered with UploadProgressListener forwards each
 * event to the matching row holder. Rows already in upload_success are left alone, so a finished
 * row is not switched back to progress or fault. A finished upload either reloads the whole list,
 * when the upload queue is empty, or replaces just that item. Deleting goes through
 * RemoveLocalUploadTask. Retrying a faulted item first checks that the source file still exists;
 * if it is gone, the item is deleted and an error toast is shown.
 */
package com.cybezo.tran.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.model.DataTypes;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.tran.TransportListAdapter;
import com.cybezo.tran.UploadListAdapter;
import com.cybezo.tran.holder.UploadHosItemTransportStateHolder;
import com.cybezo.tran.holder.UploadTransportStateHolder;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.transport.upload.OnUploadStateChangedListener;
import com.cybezo.transport.upload.UploadProgressListener;
import com.cybezo.transport.upload.UploadQueueManager;
import com.cybezo.utils.FileUtils;

import java.util.List;

public class UploadFragment extends TransportFragment {
    public static final String TAG = "UploadFragment";
    private OnUploadStateChangedListener mUploadStateListener = new OnUploadStateChangedListener() {
        @Override
        public void onStart(String path) {
            UploadTransportStateHolder holder = getItemHolderByHolder(path);
            if (holder != null) {
                // Start, progress and fault events are ignored once the holder's item is in
                // upload_success.
                if (!DataTypes.Transport_State.upload_success.name().equals(holder.mLocalItem.getState())) {
                    holder.onStart(path);
                }
            }
        }

        @Override
        public void onUploadItemSuccess(LocalcontentItem item) {
            UploadTransportStateHolder holder = getItemHolderByHolder(item.getPath());
            if (holder != null) {
                holder.onUploadItemSuccess(item);
            }
            // An empty queue triggers a full reload; otherwise only this item is replaced through
            // updateItem, which finds it by equals.
            if (UploadQueueManager.getUploadTaskNum() == 0) {
                initData();
            } else {
                updateItem(item);
            }
        }

        @Override
        public void onProgressUpdate(String path, long totalSize, long downloaded) {
            UploadTransportStateHolder holder = getItemHolderByHolder(path);
            if (holder != null) {
                if (!DataTypes.Transport_State.upload_success.name().equals(holder.mLocalItem.getState())) {
                    holder.onProgressUpdate(path, totalSize, downloaded);
                }
            }
        }

        @Override
        public void onFault(String path) {
            UploadTransportStateHolder holder = getItemHolderByHolder(path);
            if (holder != null) {
                if (!DataTypes.Transport_State.upload_success.name().equals(holder.mLocalItem.getState())) {
                    holder.onFault(path);
                }
            }
        }

        @Override
        public void onCancel(String path) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        UploadProgressListener.addOnUploadStateChangedListener(mUploadStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        UploadProgressListener.removeOnUploadStateChangedListener(mUploadStateListener);
    }

    @Override
    public List<LocalcontentItem> getDownloadItems() {
        return TransportManagerNew.getUploadItems(getActivity());
    }

    @Override
    public void onItemDelete(final int position) {
        // mAdapter is null until the first load has been displayed, and then the tap is ignored.
        if (mAdapter != null) {
            LocalcontentItem item = mAdapter.getItem(position);
            deleteItem(item);
        }

    }

    private void deleteItem(LocalcontentItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("path", item.getPath());
        bundle.putSerializable("LocalContentItem", item);
        // This override replaces the task's own onPostExecute, so destroyLoader is not run. It
        // removes localItem, the item doInBackground read from the bundle.
        new RemoveLocalUploadTask() {
            @Override
            protected void onPostExecute(Object result) {
                // false means the bundle lacked "LocalContentItem", and then no row is removed.
                if ((Boolean) result) {
                    mAdapter.removeItem(localItem);
                }
            }
        }.start(bundle);
    }

    @Override
    public void onRestartItem(LocalcontentItem item) {
        // Only upload_fault items are retried. The local file must still exist before a re-upload,
        // and a connection is checked after that.
        if (DataTypes.Transport_State.upload_fault.name().equals(item.getState())) {
            if (FileUtils.isExists(item.getPath())) {
                if (SystemHelper.isConnect(getActivity())) {
                    TransportManagerNew.getInstance(getActivity()).reUploadFile(item);
                } else {
                    handleException(new NetworkException(NetworkException.NetExcep.exception_know_host));
                }
            } else {
                // A missing source file makes the task unrecoverable, so its entry is removed
                // before the error toast is shown.
                deleteItem(item);
                ToastManager.showErrorToast(getActivity(), "原文件不存在，请重新上传");
            }
        }
    }

    @Override
    protected void showBlankPage(View blankPage) {
        ((TextView) blankPage.findViewById(R.id.comment_text)).setText("无上传任务");
        ((ImageView) blankPage.findViewById(R.id.blank_img)).setImageResource(R.drawable.blank_upload);
    }

    @Override
    protected TransportListAdapter initPageAdapter() {
        return new UploadListAdapter(getActivity());
    }

    @Override
    protected String getFragmentTag() {
        return UploadFragment.class.toString();
    }

    /**
     * 根据path和当前显示任务查找holder
     */
    public UploadTransportStateHolder getItemHolderByHolder(String path) {
        // Scans the list's current child views in order and returns the first holder that meets
        // three tests. The holder must not be in upload_success, its item path must equal path,
        // and its file name must equal the name FileUtils derives from path. It returns null when
        // no child matches.
        View view;
        UploadHosItemTransportStateHolder tag;
        for (int i = 0; i < mTransportList.getChildCount(); i++) {
            view = mTransportList.getChildAt(i);
            if (null != view) {
                tag = (UploadHosItemTransportStateHolder) view.findViewById(R.id.layout_info).getTag();
                if (tag != null && !DataTypes.Transport_State.upload_success.name().equals(tag.mLocalItem.getState())
                        && tag.mLocalItem.getPath().equals(path)
                        && tag.getFileName().equals(FileUtils.getFileNameByPath(path))) {
                    return tag;
                }
            }
        }
        return null;
    }

    class RemoveLocalUploadTask extends BackgroundTask {
        /**
         * Set in doInBackground and read afterwards by the onPostExecute override in deleteItem.
         */
        protected LocalcontentItem localItem = null;

        public RemoveLocalUploadTask() {
            super(UploadFragment.this);
        }

        @Override
        protected Object doInBackground(Bundle arguments) {
            boolean success = false;
            if (arguments.containsKey("LocalContentItem")) {
                localItem = (LocalcontentItem) arguments.getSerializable("LocalContentItem");
                TransportManagerNew.getInstance(
                        UploadFragment.this.getActivity()).removeUploadTask(localItem.getId(), localItem.getPath());
                // The library record is removed only when the item has an id; the transport
                // removal above runs either way, using the id and the path.
                if (localItem.getId() != null) {
                    LibraryService.getInstance(UploadFragment.this.getActivity()).removeLocalItemByID(localItem.getId());
                }
                success = true;
            }
            // true only when the bundle carried the item.
            return success;
        }

        @Override
        protected void onPostExecute(Object result) {
            destroyLoader();
        }
    }
}
