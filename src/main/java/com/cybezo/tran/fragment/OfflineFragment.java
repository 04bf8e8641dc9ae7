/*
 * Shows the offline download tasks and keeps the on-screen rows in step with download events.
 * While the fragment is started, a listener registered with DownloadProgressListener receives
 * state changes keyed by item id. It finds the matching visible row holder and forwards each event
 * to it. After a success, if the download queue is empty, the whole list is reloaded through
 * initData. Deleting a row runs RemoveLocalDownloadTask, which drops both the transport task and
 * the stored library item, and the row leaves the adapter only when that task reports success.
 * Tapping a faulted item retries it if the device is online.
 */
package com.cybezo.tran.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.model.DataTypes;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.tran.OfflineListAdapter;
import com.cybezo.tran.TransportListAdapter;
import com.cybezo.tran.holder.OfflineTransportStateHolder;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.transport.download.DownloadProgressListener;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.transport.download.OnDownloadStateChangedListener;

import java.util.List;

public class OfflineFragment extends TransportFragment {

    /**
     * Events name the item by its id; when the row is scrolled off screen no holder is found and
     * the event changes nothing on screen.
     */
    protected OnDownloadStateChangedListener mOfflineStateChangeListener = new OnDownloadStateChangedListener() {

        @Override
        public void onStart(long hos_id) {
            OfflineTransportStateHolder holder = getItemHolderByHolder(hos_id);
            if (holder != null) {
                holder.onStart(holder.mLocalItem);
            }
        }

        @Override
        public void onSuccess(long hos_id) {
            OfflineTransportStateHolder holder = getItemHolderByHolder(hos_id);
            if (holder != null) {
                holder.onSuccess(holder.mLocalItem);
            }
            // An empty queue after a success triggers a full reload instead of a single-row
            // update.
            if (DownloadQueueManager.getDownloadTaskNum() == 0) {
                // transfer completed
                initData();
            }
        }

        @Override
        public void onProgressUpdate(long hos_id, long totalSize, long downloaded) {
            OfflineTransportStateHolder holder = getItemHolderByHolder(hos_id);
            if (holder != null) {
                holder.onProgressUpdate(hos_id, totalSize, downloaded);
            }
        }

        @Override
        public void onFault(long hos_id) {
            OfflineTransportStateHolder holder = getItemHolderByHolder(hos_id);
            if (holder != null) {
                holder.onFault(hos_id);
            }
        }

        @Override
        public void onCancel(long item) {

        }

        @Override
        public void onGenerated(long item) {
            OfflineTransportStateHolder holder = getItemHolderByHolder(item);
            if (holder != null) {
                holder.onGenerated(item);
            }
        }

        @Override
        public void onGeneratedFault(long item) {
            // A generation fault is shown through the same holder fault display as a download
            // fault.
            OfflineTransportStateHolder holder = getItemHolderByHolder(item);
            if (holder != null) {
                holder.onFault(item);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered here and removed in onStop, so events only reach the list
        // while the fragment is started.
        DownloadProgressListener.addOnDownloadStateChangedListener(mOfflineStateChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        DownloadProgressListener.removeOnDownloadStateChangedListener(mOfflineStateChangeListener);
    }

    @Override
    public List<LocalcontentItem> getDownloadItems() {
        return TransportManagerNew.getDownloadItems(getActivity());
    }

    @Override
    public void onItemDelete(int position) {
        // The item is read from the adapter now, before the background work, so the removed row is
        // the tapped one even if positions shift meanwhile.
        final LocalcontentItem item = mAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("LocalContentItem", item);
        // This anonymous subclass replaces RemoveLocalDownloadTask.onPostExecute without calling
        // super, so destroyLoader from that version is not run here.
        new RemoveLocalDownloadTask() {
            @Override
            protected void onPostExecute(Object result) {
                // The result is always a Boolean because RemoveLocalDownloadTask returns true. The
                // row to remove is the item captured when the delete was requested.
                if ((Boolean) result) {
                    mAdapter.removeItem(item);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.start(bundle);
    }

    @Override
    public void onRestartItem(LocalcontentItem item) {
        // Only items in the download_fault state are retried; taps on rows in any other state do
        // nothing. Without a connection, a NetworkException goes to handleException instead.
        if (DataTypes.Transport_State.download_fault.name().equals(item.getState())) {
            if (SystemHelper.isConnect(getActivity())) {
                TransportManagerNew.getInstance(
                        getActivity()).reOfflineFile(item);
            } else {
                handleException(new NetworkException(NetworkException.NetExcep.exception_know_host));
            }
        }
    }

    @Override
    protected void showBlankPage(View blankPage) {
        ((TextView) blankPage.findViewById(R.id.comment_text)).setText("无离线任务");
        ((ImageView) blankPage.findViewById(R.id.blank_img)).setImageResource(R.drawable.blank_download);
    }

    @Override
    protected TransportListAdapter initPageAdapter() {
        return new OfflineListAdapter(getActivity());
    }

    @Override
    protected String getFragmentTag() {
        // Class.toString yields "class " followed by the fully qualified name, which serves as the
        // tag.
        return OfflineFragment.class.toString();
    }

    /**
     * 根据hos_id和当前显示任务查找holder
     */
    public OfflineTransportStateHolder getItemHolderByHolder(long hos_id) {
        // Walks the visible adapter positions and turns each into a child index by subtracting the
        // first visible position. It reads the holder stored as the tag of the row's layout_info
        // view and returns the first holder whose item id equals hos_id. hos_id is boxed to Long
        // for equals, so a match needs getId to return a Long of the same value.
        View view;
        OfflineTransportStateHolder tag = null;
        for (int i = mTransportList.getFirstVisiblePosition();
             i <= mTransportList.getLastVisiblePosition(); i++) {
            view = mTransportList.getChildAt(i - mTransportList.getFirstVisiblePosition());
            if (null != view) {
                tag = (OfflineTransportStateHolder) view.findViewById(R.id.layout_info)
                        .getTag();
                if (tag != null) {
                    if (tag.mLocalItem.getId().equals(hos_id)) {
                        break;
                    } else {
                        // Cleared on a mismatch, so a loop that ends without a match returns null
                        // instead of the last holder seen.
                        tag = null;
                    }
                }
            }
        }

        return tag;
    }

    /**
     * Removes the download task and then the library record for the item stored under
     * "LocalContentItem". It returns true even when that key is absent.
     */
    class RemoveLocalDownloadTask extends BackgroundTask {

        public RemoveLocalDownloadTask() {
            super(OfflineFragment.this);
        }

        @Override
        protected Object doInBackground(Bundle arguments) {
            if (arguments.containsKey("LocalContentItem")) {
                LocalcontentItem localItem = (LocalcontentItem) arguments.getSerializable("LocalContentItem");
                TransportManagerNew.getInstance(OfflineFragment.this.getActivity()).removeDownloadTask(
                        localItem.getId());
                LibraryService.getInstance(OfflineFragment.this.getActivity()).removeLocalItemByID(
                        localItem.getId());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            destroyLoader();
        }
    }
}
