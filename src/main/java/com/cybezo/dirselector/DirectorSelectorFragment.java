/*
 * Shows the child folders of one directory in a pull-to-refresh list so the user can pick a
 * folder, and keeps that list in step with the upload queue. GetDirectorTask fetches the child
 * folders through NetworkManager and passes them to updatePageDirector, which creates the adapter
 * on first use. Queued uploads for the same parent can then be prepended by refreshTransportList.
 * Upload callbacks first try a visible row's UploadTransportStateHolder and otherwise update the
 * matching LocalcontentItem in the adapter data. The directory item comes from setItem or the
 * "ItemInfo" argument and must be set before the task runs, since its id keys every lookup.
 */
package com.cybezo.dirselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.R;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.file.ComparatorFileListItem;
import com.cybezo.file.adapter.FileListAdapter;
import com.cybezo.file.callback.OnRequestNewFragment;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.tran.holder.UploadTransportStateHolder;
import com.cybezo.transport.upload.OnUploadStateChangedListener;
import com.cybezo.transport.upload.UploadQueueManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;

public class DirectorSelectorFragment extends BaseFragment implements UploadQueueManager.OnQueueAddedListener, UploadQueueManager.OnQueueItemRemovedListener, OnUploadStateChangedListener {
    /**
     * Holds the last non-null folder result; only its children_folders list is read, and it is
     * copied before reaching the adapter.
     */
    protected DataTypes.ChildedDirectorFolder mChilderDirector;
    /**
     * Created lazily in updatePageDirector, so it stays null until the first successful load; most
     * methods check for that.
     */
    public FileListAdapter mAdapter;
    /**
     * Receives the clicked row's item; clicks do nothing while this is unset.
     */
    protected OnRequestNewFragment mNewDirectorFragment;
    /**
     * The directory being shown; its id is the parent id used both to fetch folders and to match
     * queued uploads.
     */
    protected Item mDirectorItem;
    public ListView mFileList;
    protected LinearLayout blankpage;
    public View mLoading;
    public PtrClassicFrameLayout refresh_layout;
    /**
     * Created in onCreate and restarted on activity creation, pull-to-refresh, notifyRefersh and a
     * drained upload queue.
     */
    protected GetDirectorTask mGetDirectorTask;
    protected SimpleItemOperatorHandler mOperatorHandler;
    protected OnIemHandlerCallBack callback = new OnIemHandlerCallBack() {

        @Override
        public void onItemHandled(int opera, boolean success, Item requestItem, Bundle result) {
            // 13: folder created
            if (13 == opera && success) {
                // The new folder is read from the result bundle under "result" and added to the
                // adapter; this handler dismisses the loading dialog only on a successful create.
                ToastManager.showToast(getActivity(), " 创建文件夹成功");
                addNewItem((Item) result.getSerializable("result"));
                CybezoDialogFactory.dismissLoading();
            }

        }

        // Results for several items at once are ignored here.
        @Override
        public void onItemHandled(int opera, boolean success, Bundle result, Item... requestItems) {
        }

    };

    public void setOnRequestNewFragment(OnRequestNewFragment mNewFragment) {
        this.mNewDirectorFragment = mNewFragment;
    }

    /**
     * A value set before onCreate wins over the "ItemInfo" argument, because getPageItem reads the
     * arguments only while this field is null.
     */
    public void setItem(Item itemInfo) {
        this.mDirectorItem = itemInfo;
    }

    @Override
    public void onNewItemAdded(ArrayList<LocalcontentItem> localItem) {

        // A null or empty batch is ignored, and a refresh happens only if some queued item belongs
        // to this directory.
        if (localItem != null && localItem.size() > 0) {
            if (shouldUpdatePageList(localItem)) {
                AppDebug.d("FileListWithUploadProgressFragment", " ================================>>>>>>>>>> onUploadTaskAdded " + localItem.size());
                refreshTransportList();
            }
        }
    }

    @Override
    public void onItemRemoved(LocalcontentItem item) {
        // Reloading only after the whole queue reaches zero means one network request per batch
        // rather than one per finished file; the server listing then replaces the rows prepended
        // from the queue.
        if (UploadQueueManager.shouldUpdateTransportList(mDirectorItem.getId())) {
            if (UploadQueueManager.getUploadTaskNum() == 0) {
                //当前上传多个文件完成，要展示新的下载内容
                if (mGetDirectorTask != null)
                    mGetDirectorTask.start(new Bundle());

            }
        }
    }

    @Override
    public void onStart(String id) {
        //for exists ListView
        UploadTransportStateHolder holder = getTransportItemHolder(id);
        // A holder exists only for a visible row tagged with one; otherwise the matching item in
        // the adapter data is marked upload_ready and passed to updateItem.
        if (holder != null) {
            holder.onStart(id);
        } else {
            //for normal ListView
            if (mAdapter != null) {
                LocalcontentItem item = getTransportItem(id);
                if (null != item) {
                    item.setState(DataTypes.Transport_State.upload_ready.name());
                    updateItem(item);
                }
            }
        }
    }

    @Override
    public void onUploadItemSuccess(LocalcontentItem resultItem) {
        // Items are matched by path, the same key that holders and getTransportItem use.
        UploadTransportStateHolder holder = getTransportItemHolder(resultItem.getPath());
        if (holder != null) {
            holder.onUploadItemSuccess(resultItem);
        } else if (resultItem != null) {
            updateItem(resultItem);//更新状态
        }
    }

    public void updateItem(Item item) {
        if (mAdapter != null) {
            mAdapter.updateItem(item);
        }
    }

    @Override
    public void onProgressUpdate(String id, long total, long current) {
        // Total and current are copied onto the item, so the adapter data carries the latest
        // progress even for a row that is off screen.
        UploadTransportStateHolder holder = getTransportItemHolder(id);
        if (holder != null) {
            holder.onProgressUpdate(id, total, current);
        } else if (mAdapter != null) {
            LocalcontentItem item = getTransportItem(id);
            if (null != item) {
                item.total = total;
                item.currentCount = current;
                item.setState(DataTypes.Transport_State.uploading.name());
                updateItem(item);
            }
        }

    }

    @Override
    public void onCancel(String id) {//取消不会触发

    }

    @Override
    public void onFault(String id) {
        // Same holder-first, then adapter-data pattern, with the state set to upload_fault.
        UploadTransportStateHolder holder = getTransportItemHolder(id);
        if (holder != null) {
            holder.onFault(id);
        } else if (mAdapter != null) {
            LocalcontentItem item = getTransportItem(id);
            if (null != item) {
                item.setState(DataTypes.Transport_State.upload_fault.name());
                updateItem(item);
            }
        }
    }

    public void showBlankPage() {
        if (blankpage != null) {
            blankpage.setVisibility(View.VISIBLE);
        }
    }

    public void hideBlankPage() {
        if (blankpage != null) {
            blankpage.setVisibility(View.GONE);
        }
    }

    public void refreshTransportList() {
        // Needs a finished load, because the adapter's list is only set in onPostExecute after
        // a non-null result.
        if (mAdapter == null || mAdapter.getFileList() == null) return;
        // Queued items are inserted into the adapter's own list in place, so notifyDataSetChanged
        // is all that is needed afterwards.
        appendTransportList(mAdapter.getFileList());

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    //上传完成后需要重新请求网络，不然会出现重复的条目
    private void appendTransportList(ArrayList<Item> children_folders) {
        // Queued items are sorted with ComparatorFileListItem, then each one not already present
        // (by Item equality) and whose parent is this directory goes to index 0. The last match in
        // sorted order therefore ends up first: sorted A, B, C gives C, B, A ahead of the folders.
        ArrayList<LocalcontentItem> uploadDownloads = UploadQueueManager.getUploadItemsByParent(mDirectorItem.getId());
        if (uploadDownloads != null) {
            Collections.sort(uploadDownloads, new ComparatorFileListItem());

            for (int i = 0; i < uploadDownloads.size(); i++) {
                LocalcontentItem item = uploadDownloads.get(i);
                if (children_folders.contains(item)) continue;
                if (mDirectorItem.getId().equals(item.getParentID())) {
                    children_folders.add(0, item);
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The directory is resolved before the task is built; the task reads mDirectorItem only
        // when it runs.
        mDirectorItem = getPageItem();

        // The task's constructor calls getActivity(), so it is built here, while the fragment is
        // attached.
        mGetDirectorTask = new GetDirectorTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_folderlist, null);

        v.findViewById(R.id.tv_filecountinfo).setVisibility(View.GONE);
        mFileList = (ListView) v.findViewById(R.id.file_list);
        blankpage = (LinearLayout) v.findViewById(R.id.blankpage);
        blankpage.setVisibility(View.GONE);

        TextView blankText = ((TextView) v.findViewById(R.id.blank_text));
        blankText.setText("当前目录无任何子文件夹");

        mLoading = v.findViewById(R.id.loading);
        mLoading.setVisibility(View.VISIBLE);

        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after the adapter has been set, so mAdapter is non-null whenever
                // a click arrives.
                if (mNewDirectorFragment != null)
                    mNewDirectorFragment.onNewFragment(mAdapter.getItem(position));
            }
        });

        refresh_layout = (PtrClassicFrameLayout) v.findViewById(R.id.refresh_layout);
        refresh_layout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull restarts the same task; updatePageDirector ends the pull indicator once a
                // non-null result arrives.
                mGetDirectorTask.start(new Bundle());
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The default check allows a pull only when the list cannot scroll further up,
                // that is, when it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The first load starts here, after onCreateView has created the list, the loading view
        // and the refresh layout that onPostExecute uses.
        mGetDirectorTask.start(new Bundle());
    }

    public Item getPageItem() {
        // Arguments are read only while no item has been set, and the result is cached in the
        // field.
        if (mDirectorItem == null) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("ItemInfo")) {
                mDirectorItem = (Item) bundle.getSerializable("ItemInfo");
            }
        }
        return mDirectorItem;
    }

    public void addNewItem(Item item) {
        if (mAdapter != null)
            mAdapter.addItem(item);
    }

    protected void updatePageDirector(ArrayList<Item> childrenDirectors) {

        if (mFileList != null) {
            // A new adapter is made when the list has none or the field is null, as on the first
            // load; later loads reuse it and only replace its list.
            if (mFileList.getAdapter() == null || mAdapter == null) {
                mAdapter = new FileListAdapter(getActivity());
                mFileList.setAdapter(mAdapter);
            }
        }

        mAdapter.enableExpand(false);
        mAdapter.enableSelected(false);
        mAdapter.setFileList(childrenDirectors);

        // Ends the pull indicator and hides the initial loading view, whichever of the two started
        // the load.
        refresh_layout.refreshComplete();

        mLoading.setVisibility(View.GONE);

        if (childrenDirectors == null || childrenDirectors.size() == 0)
            showBlankPage();
        else
            hideBlankPage();

    }

    protected LocalcontentItem getTransportItem(String itemId) {
        // The scan relies on queued LocalcontentItems sitting at the head of the list, where
        // appendTransportList puts them, and stops at the first other item: for [L1, L2, F1, ...]
        // only L1 and L2 are checked.
        ArrayList<Item> items = mAdapter.getFileList();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item instanceof LocalcontentItem) {
                if (((LocalcontentItem) item).getPath().equals(itemId)) {
                    return (LocalcontentItem) item;
                }
            } else {
                break;

            }
        }
        return null;
    }

    public void notifyRefersh() {
        if (mGetDirectorTask != null) {
            mGetDirectorTask.start(new Bundle());
        }
    }

    private boolean shouldUpdatePageList(ArrayList<LocalcontentItem> itemList) {
        for (LocalcontentItem item : itemList) {
            // Returns true at the first item whose parent id matches this directory.
            if (mDirectorItem.getId().equals(item.getParentID())) {
                return true;
            }
        }
        return false;
    }

    protected UploadTransportStateHolder getTransportItemHolder(String itemId) {
        // Only positions from first to last visible have child views, so an off-screen item
        // returns null and the caller falls back to the adapter data.
        int firstPositon = mFileList.getFirstVisiblePosition();
        int lastPosition = mFileList.getLastVisiblePosition();
        for (int i = firstPositon; i <= lastPosition; i++) {
            // child views are indexed relative to the first visible position
            View v = mFileList.getChildAt(i - firstPositon);
            if (v != null && v.getTag() != null && v.getTag() instanceof UploadTransportStateHolder) {
                UploadTransportStateHolder holder = (UploadTransportStateHolder) v.getTag();
                if (itemId.equals(holder.getItemPath())) {
                    return holder;
                }
            }
        }
        return null;
    }

    public SimpleItemOperatorHandler getOperatorEventHandler() {
        // A missing or no-longer-valid handler is replaced with one bound to the current activity
        // and to callback.
        if (mOperatorHandler == null || !mOperatorHandler.isValidate()) {
            mOperatorHandler = new SimpleItemOperatorHandler((BaseActivity) getActivity(), callback);
        }
        return mOperatorHandler;
    }

    public boolean isEmpty() {
        // True both before any load has succeeded and after a load that returned no items.
        return mAdapter == null || mAdapter.getFileList() == null
                || mAdapter.getFileList().size() <= 0;
    }

    /**
     * doInBackground makes the folder request and onPostExecute applies it; the Bundle passed to
     * start is always empty and is not read.
     */
    class GetDirectorTask extends BackgroundTask {

        public GetDirectorTask() {
            super((BaseActivity) getActivity());
        }

        @Override
        protected Object doInBackground(Bundle data) {
            NetworkManager manager = NetworkManager.getInstance(getActivity());
            // The directory id and the fragment itself are passed to the request.
            return manager.getChildenFolders(mDirectorItem.getId(), DirectorSelectorFragment.this);
        }

        @Override
        protected void onPostExecute(Object result) {

            // A null result leaves the list, the adapter and the loading view unchanged;
            // destroyLoader runs in both cases.
            if (result != null) {
                mChilderDirector = (DataTypes.ChildedDirectorFolder) result;
                // The folders are copied into a new list, so prepending queued items later leaves
                // mChilderDirector's own list untouched.
                ArrayList<Item> directors = new ArrayList<Item>();
                directors.addAll(mChilderDirector.children_folders);
                updatePageDirector(directors);
            }
            destroyLoader();
        }
    }

    @Override
    protected String getFragmentTag() {
        // The class's toString, "class com.cybezo.dirselector.DirectorSelectorFragment", is the
        // same tag for every instance.
        return DirectorSelectorFragment.class.toString();
    }
}
