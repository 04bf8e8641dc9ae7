/*
 * Abstract base for a page that lists a folder's children in a pull-to-refresh ListView and lets
 * subclasses supply the folder data, the empty-page view and the item actions. The current folder
 * (mDirectorItem), its children (mFolderItems) and the adapter are shared across the methods.
 * onCreate resolves the folder and the flags from the arguments. onCreateView wires up scrolling,
 * pull-to-refresh and the count text. onActivityCreated then calls initData, which shows saved
 * items or reads the local library on a background task and schedules a network refresh through
 * OnGetFolderList. Every list shown passes through upateFormPageList. There, pending uploads for
 * the folder are merged in before the adapter gets the list. Row clicks open sub-folders or
 * viewers, or retry failed uploads. A long press toggles multi-select.
 */
package com.cybezo.file.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.CybezoApplication;
import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.CollaberGuidDialog;
import com.cybezo.file.ComparatorFileListItem;
import com.cybezo.file.adapter.FileListAdapter;
import com.cybezo.file.callback.OnFileSelectedListener;
import com.cybezo.file.callback.OnListSelectChangListener;
import com.cybezo.file.callback.OnRequestNewFragment;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.sort.ComparatorItemByDate;
import com.cybezo.tran.holder.UploadTransportStateHolder;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.transport.upload.UploadQueueManager;
import com.cybezo.ui.holder.BaseButtonHolder;
import com.cybezo.ui.holder.FileInfoViewHolder;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FileListFragment extends BaseFragment implements OnListSelectChangListener, AdapterView.OnItemLongClickListener {

    public static final String TAG = "FileListFragment";
    /**
     * When true, initData shows saved items without scheduling a network refresh; it is only read
     * in this class.
     */
    protected boolean isUpdate;
    protected FrameLayout blankPage;
    /**
     * Created with the fragment and bound to that thread's Looper; used only to post the delayed
     * resource-loaded callback.
     */
    protected Handler handler = new Handler();

    protected ListView mFileList;
    /**
     * Cached adapter; getAdapter falls back to the ListView's adapter when this is still null.
     */
    protected FileListAdapter mAdapter;
    protected BaseButtonHolder mMeuBarHolder;
    /**
     * Receives folder rows that are clicked, so they open in a new fragment; set through
     * setOnRequestNewFragment.
     */
    protected OnRequestNewFragment mRequest;
    /**
     * mLimit and mOffset are only written to and read from instance state in this class.
     */
    private int mLimit = 0;
    private int mOffset = 0;

    /**
     * The folder this page lists. It comes from setItem, from the "ItemInfo" argument via
     * getPageItem, or from restored state, and updatePath may replace it.
     */
    protected Item mDirectorItem;

    /**
     * Given the current folder in onResume. The share, property and collab actions below do
     * nothing while it is null.
     */
    protected SimpleItemOperatorHandler mOperatorHandler;
    protected View mParent;
    /**
     * Multi-select mode as last read from the adapter on a long press; initData passes it to
     * updatePageAdapter.
     */
    protected boolean isMultedSelected = false;
    protected LayoutInflater mInflater;
    /**
     * Children of the current folder. It is kept across instance state and replaced by
     * upateFormPageList and the library task. onDestroy clears it.
     */
    protected DataTypes.FolderItemBundle mFolderItems;

    protected UpdateLibraryTask mUpdateLibrary;
    protected MyGetItemsFormLibrary getItemsFormLibrary;
    /**
     * Compared case-insensitively with the menu_trash string to switch the adapter into trash mode
     * and disable row clicks. It is also passed to the library lookup and shown in the root count
     * text.
     */
    protected String tagName;// 当前Fragment 是显示回收站 还是Team还是个人文件 重要

    protected TextSwitcher mTVFilecountinfo;

    protected PtrClassicFrameLayout refresh_layout;
    /**
     * Non-null while a guide dialog is showing, which stops checkUserGuide from opening a second
     * one; cleared on dismiss.
     */
    protected CollaberGuidDialog alertCollaberGuid;

    protected PageResourceLoadedListener mResourceLoaded;
    /**
     * Read from the "need_expand_item" argument; false turns off both selection and expansion in
     * the adapter.
     */
    protected boolean is_Item_Expandable = true;
    /**
     * Read from the "load_form_cache" argument; when true, initData reads the local library before
     * the network.
     */
    protected boolean load_Form_Cache = true;

    /**
     * Takes effect over the argument folder only when called before onCreate; item must be
     * non-null because its id is logged.
     */
    public void setItem(Item item) {
        mDirectorItem = item;
        AppDebug.d(TAG, " ======================================>>>>>>>>>> setItem " + item.getId());
    }

    /**
     * Also rebinds the row click listener at once. That only happens once a folder is set and the
     * fragment is attached, and onResume repeats it.
     */
    public void setOnRequestNewFragment(OnRequestNewFragment request) {
        mRequest = request;
        updateListener();
    }

    public void setPageResourceLoadedListener(PageResourceLoadedListener listener) {
        this.mResourceLoaded = listener;
    }

    public void setTagName(String tag) {
        tagName = tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved children are restored here so initData can show them before any load.
        if (savedInstanceState != null) {
            mFolderItems = (DataTypes.FolderItemBundle) savedInstanceState.getSerializable("folderItems");
        }

        mUpdateLibrary = new UpdateLibraryTask();
        getItemsFormLibrary = new MyGetItemsFormLibrary();
        // getPageItem logs the folder id, so a folder must come either from setItem or from the
        // "ItemInfo" argument.
        if (mDirectorItem == null) {
            mDirectorItem = getPageItem();
        }
        mInflater = LayoutInflater.from(getActivity());
        Bundle bundle = getArguments();
        // Both flags keep their default of true when their keys are absent.
        if (bundle != null) {
            if (bundle.containsKey("need_expand_item")) {
                is_Item_Expandable = bundle.getBoolean("need_expand_item");
            }
            if (bundle.containsKey("load_form_cache")) {
                load_Form_Cache = bundle.getBoolean("load_form_cache");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflatering may be overridden, but the layout must contain file_list, tv_filecountinfo
        // and refresh_layout, which are used without null checks; emptyview is optional.
        inflatering(inflater);
        mFileList = (ListView) mParent.findViewById(R.id.file_list);
        mFileList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The guide check runs only when scrolling stops, at least one of the two collab
                // guides is not yet flagged in SettingProvider, and the application allows pop-up
                // windows.
                if (scrollState == SCROLL_STATE_IDLE && !(SettingProvider.getGuideOutsideCollabFolder(getActivity()) && SettingProvider.getGuideInsideCollabFolder(getActivity()))) {
                    //一旦停止滚动的时候 判断当前列表里面有没有需要显示的协作引导窗口
                    if (CybezoApplication.allowPopWindow) {
                        checkUserGuide();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        mTVFilecountinfo = (TextSwitcher) mParent.findViewById(R.id.tv_filecountinfo);
        // A TextSwitcher needs a factory to build the views it swaps; each one uses the page's
        // count text style.
        mTVFilecountinfo.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                textView.setTextAppearance(getActivity(), R.style.Little_FileList_Page_Top_Number_Info);
                return textView;
            }
        });
        refresh_layout = (PtrClassicFrameLayout) mParent.findViewById(R.id.refresh_layout);
        // A pull starts doUpdate(true); checkContentCanBePulledDown allows the pull only when the
        // list cannot scroll further up.
        refresh_layout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                doUpdate(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The subclass's empty view fills this optional container, which stays hidden until
        // showBlankPage.
        blankPage = (FrameLayout) mParent.findViewById(R.id.emptyview);
        if (blankPage != null) {
            blankPage.addView(getBlankpageView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            blankPage.setVisibility(View.GONE);
        }
        // Placeholder meaning "refreshing file list…", kept until updateItemCount writes real
        // counts.
        mTVFilecountinfo.setText("正在刷新文件列表…");
        return mParent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder may have been swapped by updatePath while paused, so the handler and click
        // listener are refreshed with it.
        if (mOperatorHandler != null) {
            mOperatorHandler.setDirector(mDirectorItem);
        }
        updateListener();
    }

    protected void inflatering(LayoutInflater inflater) {
        // With a null root, the layout_* attributes on the layout's root are not applied.
        mParent = inflater.inflate(R.layout.fragment_filelist, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData needs mParent and mFileList, so it runs only after onCreateView.
        initData();
    }

    /**
     * Copies the three collab flags onto the current folder while attached. When items are not
     * expandable the adapter must already exist, as mAdapter is used unchecked.
     */
    public void updateDirector(boolean is_invited_collab_folder, boolean is_owned_collab_folder, boolean is_external_collab_folder) {
        if (getActivity() != null) {
            mDirectorItem.setIs_invited_collab_folder(is_invited_collab_folder);
            mDirectorItem.setIs_owned_collab_folder(is_owned_collab_folder);
            mDirectorItem.setIs_external_collab_folder(is_external_collab_folder);
            if (!is_Item_Expandable) {
                mAdapter.enableSelected(false);
                mAdapter.enableExpand(false);
            }
        }
    }

    /**
     * 如果传入的Item 与当前目录相同，则用它替换当前目录的信息。
     *
     * @param item
     */
    public void updatePath(Item item) {
        // Both mDirectorItem and item must be non-null here, since both ids are logged before the
        // check.
        AppDebug.d(TAG, " =========================================>>>>>>>> mDirectorItem " + mDirectorItem.getId() + " \n " + item.getId());
        // Replacement needs a positive id that matches. With current id 42, an incoming 42
        // replaces it and 43 is ignored; a root folder with id 0 is never replaced.
        if (mDirectorItem != null && mDirectorItem.getId() > 0 && mDirectorItem.getId().equals(item.getId())) {
            mDirectorItem = item;
        }
    }

    /**
     * 更新相应的监听器
     */
    private void updateListener() {
        // Binds nothing until a listener target, a folder and an activity all exist; clicks are
        // disabled in the trash via the last argument.
        if (mRequest != null && mDirectorItem != null && getActivity() != null) {
            updateListener(mDirectorItem, mRequest, new OnFileSelectedListener() {
                @Override
                public void onFileClicked(Item item) {
                    // 将当前目录的协作属性传给被点击的文件
                    item.setParentID(mDirectorItem.getId());
                    if (mDirectorItem.getIs_external_collab_folder()) {
                        item.setIs_external_collab_folder(mDirectorItem.getIs_external_collab_folder());
                    }
                    if (mDirectorItem.getIs_owned_collab_folder()) {
                        item.setIs_owned_collab_folder(mDirectorItem.getIs_owned_collab_folder());
                    }
                    // External and owned are copied only when true, invited only when set.
                    if(mDirectorItem.getIs_invited_collab_folder()!=null){
                        item.setIs_invited_collab_folder(mDirectorItem.getIs_invited_collab_folder());
                    }
                    // This branch decides the final flags. With the activity's has_access_already
                    // extra the file is marked invited. Otherwise invited and owned take the
                    // folder's values even when false, overwriting the copies above.
                    if(getActivity().getIntent().getBooleanExtra("has_access_already",false)){
                        item.setIs_invited_collab_folder(true);
                    }else{
                        item.setIs_invited_collab_folder(mDirectorItem.getIs_invited_collab_folder());
                        item.setIs_owned_collab_folder(mDirectorItem.getIs_owned_collab_folder());
                    }

                    // Pictures go to an image viewer with the page's picture set; every other file
                    // goes to a PDF viewer. The simple viewers are used when the activity asks not
                    // to expand items.
                    if (FileUtils.isPictureItem(item)) {
                        if (!shouldExpandItem()) {
                            CybezoRedirector.gotoSimpleImageViewer(getActivity(), item, getCurrentPagePictureids(item));
                        } else {
                            CybezoRedirector.gotoFileViewer(getActivity(), item, getCurrentPagePictureids(item));
                        }
                    } else {
                        if (!shouldExpandItem()) {
                            CybezoRedirector.gotoSimplePdfViewer(getActivity(), item);
                        } else {
                            CybezoRedirector.gotoPdfViewer(getActivity(), item);
                        }
                    }
                }
            }, !getString(R.string.menu_trash).equalsIgnoreCase(tagName));
        }
    }

    //判断是否需要展开文件
    private boolean shouldExpandItem() {
        // Reads the activity's intent, not the fragment arguments used for is_Item_Expandable; it
        // defaults to true when there are no extras or no key.
        Bundle bundle = getActivity().getIntent().getExtras();
        return bundle != null ? bundle.getBoolean("need_expand_item", true) :  true;
    }

    /**
     * 为了照片浏览的时候，能够提供集合中所有的图片信息。
     *
     * @return
     */
    protected ArrayList<Item> getCurrentPagePictureids(Item currentItem) {
        // Without a loaded bundle, the viewer gets only the clicked picture.
        ArrayList<Item> arrayItem = new ArrayList<Item>();
        if (mFolderItems == null) {
            arrayItem.add(currentItem);
        } else {
            // Pictures keep their order in mFolderItems.items; under 200 the whole filtered list
            // is returned unchanged.
            for (int i = 0; i < mFolderItems.items.size(); i++) {
                if (FileIconUtils.isPictureItem(mFolderItems.items.get(i))) {
                    arrayItem.add(mFolderItems.items.get(i));
                }
            }

            // Large sets are cut to a window around the current picture. Up to 100 pictures before
            // it and the current one are taken first. Pictures after it are then added until the
            // window holds 200 or the list ends. Example: 250 pictures with the current one at 150
            // gives pictures 50 to 150 (101), then 151 to 249 (99), for 200 in total.
            if (arrayItem.size() >= 200) {
                // indexOf compares with equals. If the current picture is absent (-1), the first
                // loop is skipped and the second starts at 0, giving pictures 0 to 199.
                int indexCurrent = arrayItem.indexOf(currentItem);
                ArrayList<Item> newArrays = new ArrayList<Item>();
                // When fewer than 100 pictures precede the current one, all of them are taken.
                if (indexCurrent >= 0) {
                    for (int i = Math.max(0, indexCurrent - 100); i <= indexCurrent; i++) {
                        newArrays.add(arrayItem.get(i));
                    }
                }
                // Near the end the window is smaller. With 250 pictures and the current one at
                // 240, it holds 140 to 240 (101) plus 241 to 249 (9), so 110.
                for (int i = indexCurrent + 1; i < arrayItem.size() && newArrays.size() < 200; i++) {
                    if (i < arrayItem.size()) {
                        newArrays.add(arrayItem.get(i));
                    }
                }
                arrayItem = newArrays;
            }
        }
        return arrayItem;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onLoadInstanceState, and "folderItems" those read in
        // onCreate.
        outState.putInt("limit", mLimit);
        outState.putInt("offset", mOffset);
        // tagName is stored as a Serializable and read back with getString, which works because
        // the value is a String.
        outState.putSerializable("tag_name", tagName);
        outState.putSerializable("ItemInfo", mDirectorItem);
        outState.putSerializable("folderItems", mFolderItems);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Restores the fields before the base class handles the bundle.
            mLimit = bundle.getInt("limit");
            mOffset = bundle.getInt("offset");
            tagName = bundle.getString("tag_name");
            mDirectorItem = (Item) bundle.getSerializable("ItemInfo");
            mFolderItems = (DataTypes.FolderItemBundle) bundle.getSerializable("folderItems");
        }
        super.onLoadInstanceState(bundle);
    }

    /**
     * 当TabHost 切换的时候，回调Fragment While TabHost Changed
     */
    public abstract void onTabChanged();

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page counts as a tab change, so subclasses get the same callback in both
        // cases.
        onTabChanged();
    }

    public void showBlankPage() {
        // The adapter is emptied first so stale rows are not left behind the blank page.
        cleanList();
        if(blankPage!=null){
            blankPage.setVisibility(View.VISIBLE);
        }
    }

    public void hideBlankPage() {
        // Showing the list again also brings back the count text.
        if (mTVFilecountinfo != null) {
            mTVFilecountinfo.setVisibility(View.VISIBLE);
        }
        if (blankPage != null) {
            blankPage.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        // The loading view is optional in the layout.
        View loading = mParent.findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }


    public boolean isLoading() {
        View loading = mParent.findViewById(R.id.loading);
        if (loading != null) {
            // isShown is true only when the view and all its ancestors are visible.
            return loading.isShown();
        }
        return false;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // There are three paths. Saved children are shown with a network refresh queued. Otherwise
        // a known folder is read from the local library or fetched from the network, depending on
        // load_Form_Cache. With neither, only the adapter is prepared.
        hideLoading();
        //当本地数据存在，那么从本地首先获取数据，网络刷新数据
        if (mFolderItems != null && mFolderItems.children_count > 0) {
            // updateFormNet posts its work 100 ms later, so the saved list below is drawn before
            // the network refresh starts.
            if (!isUpdate && isAdded()) {
                updateFormNet();
            }
            upateFormPageList(mFolderItems.items, true);
        }else if (mDirectorItem != null && mDirectorItem.getId() != null) {
            // The library task schedules its own network refresh in onPostExecute, so both sources
            // are used either way.
            if (load_Form_Cache) {
                notifyRefersh();
            } else {
                updateFormNet();
            }
        }
        // Runs on every path so the ListView has an adapter, with the current select mode and
        // trash flag, before any list arrives.
        updatePageAdapter(isMultedSelected, getOperatorEventHandler(), this);
    }

    /**
     * 刷新本地传输数据
     */
    public void refreshTransportList() {
        // Requires mFolderItems to be set. Pending uploads are merged into that same list, which
        // the adapter is handed again (a blank page dropped it) and redraws.
        appendTransportList(mFolderItems.items);
        AppDebug.d(TAG, " ========================================>>>>>> refresh transport list " + mFolderItems.items.size());
        if (mAdapter != null) {
            mAdapter.setFileList(mFolderItems.items);
        }
        if (mFolderItems.items == null || mFolderItems.items.size() > 0) {
            hideBlankPage();
        }
    }

    /**
     * 添加正在等待上传的文件
     *
     * @param listResource
     */
    protected void appendTransportList(ArrayList<Item> listResource) {
        // Pending uploads are looked up by the folder id; mDirectorItem must be set.
        ArrayList<LocalcontentItem> transportList = UploadQueueManager.getUploadItemsByParent(mDirectorItem.getId());
        if (listResource == null) {
            listResource = new ArrayList<Item>();
        }
        if (transportList != null) {
            // Sorted, then each one is inserted at index 0, so the top of the list ends up in
            // reverse sorted order: sorted A, B, C ends as C, B, A. contains uses equals, so an
            // upload already in the list is not added twice.
            Collections.sort(transportList, new ComparatorFileListItem());
            for (int i = 0; i < transportList.size(); i++) {
                LocalcontentItem item = transportList.get(i);
                if (mDirectorItem.getId().equals(item.getParentID()) && !listResource.contains(item)) {
                    listResource.add(0, item);
                }
            }
        }
    }


    /**
     * 从本地库里面获取数据
     */
    public void notifyRefersh() {
        // Runs only while attached; the query carries the folder id and the page tag.
        if (mDirectorItem != null && isAdded()) {
            Bundle requestBundle = new Bundle();
            // Non-positive ids are sent as 0. The value is boxed as a Long, which the task's
            // getLong reads back.
            requestBundle.putSerializable("FolderID", (mDirectorItem.getId()) > 0 ? mDirectorItem.getId() : 0);
            requestBundle.putString("Title_Name", tagName);
            getItemsFormLibrary.start(requestBundle);
        }
    }

    /**
     * Called once in onCreateView to fill the empty-page container.
     */
    public abstract View getBlankpageView();

    /**
     * Asked again each time a list is bound and in initData, so it can return a handler for the
     * current folder.
     */
    public abstract SimpleItemOperatorHandler getOperatorEventHandler();

    public int getItemLayout() {
        return R.layout.layout_group_filelist;
    }

    /**
     * Called from MyGetItemsFormLibrary.doInBackground. A FolderItemBundle result is shown;
     * anything else is ignored.
     */
    protected abstract DataTypes.FolderItemBundle getItemFromLibrary(long itemID,
                                                                     String titleTag);

    /**
     * Network refresh entry point. The loading view appears only for an empty list, then the
     * folder goes to OnGetFolderList. Nothing happens without a folder or an activity.
     */
    public void doUpdate(boolean forceUpdate) {
        Bundle bundle = new Bundle();
        if (mDirectorItem != null) {
            bundle.putLong("FolderID", (mDirectorItem.getId()) > 0 ? mDirectorItem.getId() : 0);

            if (mActivity != null) {
                if (isEmptyPage()) {
                    showLoading();
                }
                OnGetFolderList(mDirectorItem);
            }
        }
    }

    /**
     * 更新本地数据
     *
     * @param items
     */
    protected abstract void OnUpdateLibraryCache(Item mDirectorItem,
                                                        ArrayList<Item> items);

    /**
     * 获取文件夹列表
     *
     * @param folderItem
     */
    protected abstract void OnGetFolderList(Item folderItem);

    public Long getFolderID() {
        // Requires a folder to be set.
        return mDirectorItem.getId();
    }

    /**
     * Receives results of the share, property and collab actions started on the current folder.
     */
    protected abstract OnIemHandlerCallBack getOnIemHandlerCallBack();

    /**
     * The callback for sending the selection for review. Review keeps the files in the list, so a
     * multiple result only resets the selection state; a single one goes to the page's callback.
     */
    protected OnIemHandlerCallBack getSendReviewCallBack() {
        return new OnIemHandlerCallBack() {
            @Override
            public void onItemHandled(int actionCode, boolean isSuccessed, Item requestItems, Bundle result) {
                getOnIemHandlerCallBack().onItemHandled(actionCode, isSuccessed, requestItems, result);
            }

            @Override
            public void onItemHandled(int actionCode, boolean isSuccessed, Bundle result, Item... requestItems) {
                // The loading dialog is closed before the activity check, so it goes away even
                // after the fragment is detached.
                CybezoDialogFactory.dismissLoading();
                if (getActivity() != null) {
                    // After sending, the page leaves multi-select and drops the selection.
                    onMultSelectedClicked(false);
                    cleanSelector();
                }
            }
        };
    }

    /**
     * 更新完成的接口
     */
    protected void updateDone() {
        // Does nothing once the fragment is detached; otherwise it ends the pull-to-refresh
        // animation.
        if (getActivity() == null || !isAdded()) return;
        if (refresh_layout != null) {
            refresh_layout.refreshComplete();
        }
        // An empty adapter shows zero counts rather than counting whatever mFolderItems still
        // holds.
        if (isEmptyPage()) {
            updateItemCount(0, 0);
        } else {
            updatePageItemCount();
        }
    }

    //更新文件和文件夹数量
    public void updatePageItemCount() {
        // Only the types "file" and "folder" are counted; items of any other type count as
        // neither. For file, folder, file the result is 1 folder and 2 files.
        int len_folder = 0;
        int len_file = 0;
        if (mFolderItems != null && mFolderItems.items != null) {
            for (int i = 0; i < mFolderItems.items.size(); i++) {
                if ("file".equals(mFolderItems.items.get(i).getType())) {
                    len_file++;
                } else if ("folder".equals(mFolderItems.items.get(i).getType())) {
                    len_folder++;
                }
            }
        }
        updateItemCount(len_folder, len_file);
    }

    public void updateItemCount(int folder, int file) {
        if (mTVFilecountinfo == null || !isAdded()) return;
        String fileinfo;
        // At a root folder (id 0 or less) the text also names the page tag. With tag X, 3 folders
        // and 5 files it formats (X, 3, 5); inside a folder it formats (3, 5).
        if (mDirectorItem != null && mDirectorItem.getId() <= 0) {
            fileinfo = String.format(getResources().getString(R.string.file_count_info), tagName, folder, file);
        } else {
            fileinfo = String.format(getResources().getString(R.string.file_count), folder, file);
        }
        mTVFilecountinfo.setText(fileinfo);
        mTVFilecountinfo.setVisibility(View.VISIBLE);
    }

    public View getItemView(int position) {
        // position counts from the first visible row, not from the adapter start; out of range
        // gives null.
        return mFileList != null && mFileList.getChildCount() > position ? mFileList.getChildAt(position) : null;
    }

    public void updatePageItems(ArrayList<Item> items) {
        // Uploads are merged before binding, so they appear in the adapter list. The long-press
        // listener is then set again each time.
        appendTransportList(items);
        upagePageList(items, getOperatorEventHandler());
        setFileListLongClick(this);
    }

    /**
     * 更新对应的文件
     *
     * @param item
     */
    public void updateItem(Item item) {
        if (mAdapter != null) {
            mAdapter.updateItem(item);
        }
    }

    /**
     * 如果当前文件夹下面有新增的文件
     *
     * @param item
     */
    public void addNewItem(Item item) {
        if (mAdapter != null) {
            mAdapter.addItem(item);
        }
        // The list is no longer empty, so the blank page goes.
        hideBlankPage();
    }


    @Override
    public void onDestroy() {
        // Drops the children list at destroy; onSaveInstanceState has already stored it.
        mFolderItems = null;
        super.onDestroy();
    }

    public void updateItemShared(Item item) {
        // Same as updateItem here; subclasses can override it to react to sharing.
        updateItem(item);
    }

    /**
     * 从网络获取数据
     */
    private void updateFormNet() {
        // Posted on the root view 100 ms later. isAdded is checked again because the fragment may
        // detach in between.
        mParent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    doUpdate(false);
                }
            }
        }, 100);
    }

    /**
     * 从本地获取数据填充
     *
     * @param itemList
     */
    public void upateFormPageList(ArrayList<Item> itemList, boolean formNet) {
        if (getActivity() == null || itemList == null) {
            return;
        }
        // An empty cached list keeps the loading view up until the network answers.
        if (itemList.size() > 0 || formNet) {
            hideLoading();
        }
        // The bundle is rebuilt from this list, so later counts and picture sets follow it.
        mFolderItems = new DataTypes.FolderItemBundle(itemList);
        updatePageItems(itemList);
        // The blank page is shown only for an empty network result. An empty cache result keeps it
        // hidden while the network refresh is pending.
        if (itemList.size() <= 0 && formNet) {
            showBlankPage();
        } else {
            hideBlankPage();
        }
        if (mResourceLoaded != null && itemList != null) {
            // The count is taken after updatePageItems merged pending uploads into itemList, and
            // is captured for the callback 200 ms later.
            final int itemCount = itemList.size();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mResourceLoaded.onResourceLoaded(itemCount);
                }
            },200);
        }
    }

    /**
     * 利用List 更新文件夹列表
     *
     * @param items
     * @return
     */
    protected DataTypes.FolderItemBundle createItemBundleByList(List<Item> items) {
        // Copies the items into a new list, sorted with ComparatorItemByDate, so the caller's list
        // keeps its order; children_count is the input size. items must be non-null.
        DataTypes.FolderItemBundle itemBundle = new DataTypes.FolderItemBundle();
        itemBundle.items = new ArrayList<Item>();
        itemBundle.children_count = items.size();
        if (itemBundle.children_count > 0) {
            itemBundle.items.addAll(items);
        }
        Collections.sort(itemBundle.items, new ComparatorItemByDate());
        return itemBundle;
    }

    /**
     * 分享当前目录
     */
    public void shareCurrentItem() {
        if (mDirectorItem != null) {
            // Needs share permission on the folder. An already shared folder opens the shared
            // action; otherwise the send-share action is used.
            if (PermissionsManager.item_share(mDirectorItem.parsePermissions())) {
                if (mOperatorHandler != null) {
                    if (mDirectorItem.checkShared()) {
                        mOperatorHandler.OnShareClickedListener(
                                ActionManager.ACTION_MENU_SHARED,
                                mDirectorItem, getOnIemHandlerCallBack());
                    } else {
                        mOperatorHandler.OnShareClickedListener(
                                ActionManager.ACTION_MENU_SENDSHARE, mDirectorItem,
                                getOnIemHandlerCallBack());
                    }
                }
            }
        }
    }


    /**
     * 展示当前的属性
     */
    public void showCurrentProperty() {
        if (mDirectorItem != null) {
            // Opens the folder's properties through the operator handler.
            if (mOperatorHandler != null) {
                mOperatorHandler.OnPropertyIconClicked(
                        ActionManager.ACTION_PROPERTY, mDirectorItem,
                        getOnIemHandlerCallBack());
            }
        }
    }

    /**
     * 发送协作邮件 sendItemCollaber
     */
    public void sendItemCollaber() {
        if (mDirectorItem != null) {
            // Proceeds only when mOperatorHandler is set; the action itself goes through
            // getOperatorEventHandler().
            if (mOperatorHandler != null) {
                getOperatorEventHandler().OnSendItemCollabClicked(
                        ActionManager.ACTION_SEND_COLLABER, mDirectorItem,
                        getOnIemHandlerCallBack());
            }
        }
    }

    /**
     * 发送协作邮件 sendMenuItemCollaber
     */
    public void sendMenuItemCollaber() {
        if (mDirectorItem != null) {
            // Same as sendItemCollaber, but with the action code for the menu entry.
            if (mOperatorHandler != null) {
                getOperatorEventHandler().OnMenuSendItemCollabClicked(
                        ActionManager.ACTION_SEND_COLLABER_FORM_MENU, mDirectorItem,
                        getOnIemHandlerCallBack());
            }
        }
    }


    /**
     * 长按事件
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
                                   long id) {
        if (!refresh_layout.isRefreshing()) {//刷新状态下不切换多选
            // The mode is read from the adapter and then flipped. Returning false leaves the long
            // click unconsumed.
            isMultedSelected = getAdapter().getSelectedModel();
            onMultSelectedClicked(!isMultedSelected);
        }
        return false;
    }

    /**
     * 切换多选模式
     *
     * @param isEnable
     */
    public void onMultSelectedClicked(boolean isEnable) {
        // Does nothing before an adapter exists.
        if (getAdapter() != null) {
            getAdapter().enableSelected(isEnable);
        }
    }

    public void showLoading() {
        if (refresh_layout != null) {
            // During a pull refresh the header already shows progress, so the loading view stays
            // hidden; nothing happens before the view exists.
            if (!refresh_layout.isRefreshing()) {
                View loading = mParent.findViewById(R.id.loading);
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 获取页面对应的item
     *
     * @return
     */
    public Item getPageItem() {
        // Falls back to the "ItemInfo" argument. The log dereferences the folder, so one must
        // resolve by now.
        if (mDirectorItem == null) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("ItemInfo")) {
                mDirectorItem = (Item) bundle.getSerializable("ItemInfo");
            }
        }
        AppDebug.d("getPageItem",
                " ===================================>>>>>>>>>>>>>>>>>>>>> "
                        + mDirectorItem.getId());
        return mDirectorItem;
    }

    /**
     * 返回ListView 适配器
     *
     * @return
     */
    public FileListAdapter getAdapter() {
        if (mAdapter == null) {
            // mFileList must exist; the ListView's adapter is cast to FileListAdapter and cached.
            mAdapter = (FileListAdapter) mFileList.getAdapter();
        }
        return mAdapter;
    }

    /**
     * 更新Listener
     *
     * @param item
     * @param request
     * @param listener
     */
    public void updateListener(final Item item, final OnRequestNewFragment request,
                               final OnFileSelectedListener listener, final boolean clickable) {
        // Replaces any earlier click listener. item is the folder whose id becomes the parent of
        // an opened file.
        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
                // 区分是文件夹还是预览
                if ((view.getTag() instanceof FileInfoViewHolder)) {
                    // In select mode a click toggles the row's selection instead of opening it.
                    if (!mAdapter.getSelectedModel()) {
                        // When clicks are disabled, as in the trash, rows outside select mode do
                        // nothing.
                        if (clickable) {
                            FileInfoViewHolder holder = (FileInfoViewHolder) view.getTag();
                            if (holder.mItem != null) {
                                DataTypes.FileTypes type = FileIconUtils
                                        .getFileTypes(holder.mItem);
                                // The four folder types need view permission and open in a new
                                // fragment; other files need preview permission and go to the file
                                // listener.
                                if (type == DataTypes.FileTypes.folder
                                        || type == DataTypes.FileTypes.collab_folder
                                        || type == DataTypes.FileTypes.shared_folder
                                        || type == DataTypes.FileTypes.external_collab_folder) {
                                    if (!PermissionsManager.item_view(holder.mItem
                                            .parsePermissions())) {
                                        ToastManager
                                                .showToast((BaseActivity) getActivity(),
                                                        "当前用户无权限预览");
                                        return;
                                    }
                                    if (request != null) {
                                        request.onNewFragment(holder.mItem);
                                    }
                                } else {
                                    if (!PermissionsManager.item_preview(holder.mItem
                                            .parsePermissions())) {
                                        ToastManager
                                                .showToast((BaseActivity) getActivity(),
                                                        "当前用户无权限预览");
                                        return;
                                    }
                                    holder.mItem.setParentID(item.getId());
                                    listener.onFileClicked(holder.mItem);
                                }
                            }
                        }
                    } else {
                        mAdapter.setSelect(view, position);
                    }
                } else if ((view.getTag() instanceof UploadTransportStateHolder)) {
                    UploadTransportStateHolder mStateHolder = (UploadTransportStateHolder) view
                            .getTag();
                    LocalcontentItem localItem = mStateHolder.mLocalItem;
                    // Only uploads in the failed state react to a click.
                    if (localItem != null && DataTypes.Transport_State.upload_fault.name().equals(localItem.getState())) {
                        // A failed upload is retried if its local file still exists. Otherwise it
                        // is dropped from the queue and the list is redrawn, with a toast saying
                        // the source file is gone.
                        if (FileUtils.isExists(localItem.getPath())) {
                            TransportManagerNew.getInstance(getActivity()).reUploadFile(localItem);
                        } else {
                            UploadQueueManager.remove(localItem);
                            refreshTransportList();
                            ToastManager.showErrorToast(getActivity(), "原文件不存在，请重新上传");
                        }
                    }
                }
            }
        });
    }

    /**
     * 更新ListView 文件列表
     *
     * @param items
     * @param handler
     */
    public void upagePageList(ArrayList<Item> items,
                              SimpleItemOperatorHandler handler) {
        if (mFileList != null) {
            // A new adapter is made when the ListView has none or none is cached. mFileList must
            // exist, since mAdapter is used below without a check.
            if (mFileList.getAdapter() == null || mAdapter == null) {
                mAdapter = new FileListAdapter(getActivity());
                mFileList.setAdapter(mAdapter);
            }
        }
        mAdapter.setSimpleItemOperatorHandler(handler);
        mAdapter.setOnListSelectChangListener(this);
        //不可展开不可选择
        if(!is_Item_Expandable){
            mAdapter.enableSelected(false);
            mAdapter.enableExpand(false);
        }
        // The handler is told the current folder on every bind.
        handler.setDirector(mDirectorItem);
        mAdapter.setIsInTrash(
                getString(R.string.menu_trash).equalsIgnoreCase(tagName));
        // A null list leaves the adapter's current rows in place.
        if (items != null) {
            mAdapter.setFileList(items);
        }
    }

    /**
     * 设置列表的长按监听
     *
     * @param listener
     */
    public void setFileListLongClick(AdapterView.OnItemLongClickListener listener) {
        // The listener is set again on each bind; this fragment passes itself.
        mFileList.setOnItemLongClickListener(listener);
    }

    /**
     * 返回当前所有选中的数据
     *
     * @return
     */
    public List<Item> getSelectedList() {
        // Returns a new list of the selected map's values in that map's iteration order; it is
        // empty without an adapter.
        List<Item> items = new ArrayList<Item>();
        if (mAdapter != null) {
            Map<Long, Item> map = mAdapter.getSelectedMap();
            items.addAll(map.values());
        }
        return items;
    }

    /**
     * 清空Adapter 里面的数据
     */
    public void cleanList() {
        if (mAdapter != null) {
            // A null list empties the adapter.
            mAdapter.setFileList(null);
        }
    }

    /**
     * 更新adapter
     *
     * @param isEnable
     * @param handler
     * @param selectedChangeListener void 返回类型
     */
    public void updatePageAdapter(boolean isEnable,
                                  SimpleItemOperatorHandler handler,
                                  OnListSelectChangListener selectedChangeListener) {
        // With an adapter, only the select mode and trash flag are updated. Otherwise an adapter
        // is built and attached with no file list yet, and this fragment is used as the selection
        // listener.
        if (mAdapter != null) {
            mAdapter.enableSelected(isEnable);
            mAdapter.setIsInTrash(getString(R.string.menu_trash).equalsIgnoreCase(tagName));
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new FileListAdapter(getActivity());
            mAdapter.setSimpleItemOperatorHandler(handler);
            mAdapter.setOnListSelectChangListener(this);
            mAdapter.setIsInTrash(getString(R.string.menu_trash).equalsIgnoreCase(tagName));
            mAdapter.enableSelected(isEnable);
            mAdapter.notifyDataSetChanged();
            mFileList.setAdapter(mAdapter);
        }
    }

    public void removeItem(Item item) {
        if (mAdapter != null) {
            // Child index is the adapter index minus the first visible position. An item at index
            // 12 with row 10 on top is child 2; for an off-screen item getChildAt returns null.
            View itemView = mFileList.getChildAt(mAdapter.getIndexOfItem(item) - mFileList.getFirstVisiblePosition());
            mAdapter.removeItem(itemView, item);
            // updatePageItemCount counts mFolderItems, not the adapter's rows.
            updatePageItemCount();
            if (mAdapter.getCount() <= 0) {
                showBlankPage();
            }
        }
    }

    public boolean isEmptyPage() {
        // No adapter counts as empty.
        return mAdapter != null ? mAdapter.isEmpty() : true;
    }

    public void cleanSelector() {
        if (mAdapter != null) {
            mAdapter.cleanSelected();
        }
    }

    //检查是否需要显示协作引导窗口
    private void checkUserGuide() {
        boolean shouldshowInsideGuid = false;
        boolean shouldshowOutsideGuid = false;
        if (!SettingProvider.getGuideInsideCollabFolder(getActivity())) {
            // The inside guide scans only visible rows for a collab folder that is not external.
            int firstVisible = mFileList.getFirstVisiblePosition();
            // getChildAt indexes from the first visible row. The last visible row is checked as
            // well.
            for (int i = firstVisible; i <= mFileList.getLastVisiblePosition(); i++) {
                // getChildAt 以第一个可见项为起点
                View child = mFileList.getChildAt(i - firstVisible);
                if (child != null && child.getTag() instanceof FileInfoViewHolder) {
                    FileInfoViewHolder fileInfoViewHolder = (FileInfoViewHolder) child.getTag();
                    if (fileInfoViewHolder != null && fileInfoViewHolder.getItem().isCollaberFolder() && !fileInfoViewHolder.getItem().isExternalCollabFolder()) {
                        //本地视图中首次出现内部协作文件夹
                        shouldshowInsideGuid = true;
                        break;
                    }
                }
            }
        }
        // The outside guide scans every attached child for an external collab folder.
        if (!SettingProvider.getGuideOutsideCollabFolder(getActivity())) {
            for (int i = 0; i < mFileList.getChildCount(); i++) {
                View child = mFileList.getChildAt(i);
                if (child != null && child.getTag() instanceof FileInfoViewHolder) {
                    FileInfoViewHolder fileInfoViewHolder = (FileInfoViewHolder) child.getTag();
                    if (fileInfoViewHolder.getItem().isExternalCollabFolder()) {
                        //本地视图中首次出现外部协作文件夹
                        shouldshowOutsideGuid = true;
                        break;
                    }
                }
            }
        }

        // Only one guide dialog at a time; it receives both flags, so a single dialog can cover
        // both guides.
        if ((shouldshowInsideGuid || shouldshowOutsideGuid) &&
                alertCollaberGuid == null) {
            alertCollaberGuid = new CollaberGuidDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("shouldGuidInsideCollaber", shouldshowInsideGuid);
            bundle.putBoolean("shouldGuidOutsideCollaber", shouldshowOutsideGuid);
            alertCollaberGuid.setArguments(bundle);
            alertCollaberGuid.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the field after onDismissed lets a later scroll show the guide
                    // again.
                    alertCollaberGuid.onDismissed();
                    alertCollaberGuid = null;
                }
            });
            alertCollaberGuid.show(getFragmentManager(), "CollaberGuidDialog");
        }
    }

    /**
     * 更新库数据
     */
    class UpdateLibraryTask extends BackgroundTask {

        public UpdateLibraryTask() {
            // Bound to the activity known at onCreate.
            super(mActivity);
        }

        @Override
        protected Object doInBackground(Bundle params) {
            if (isAdded()) {
                // Writes the current children to the library cache; mFolderItems must be non-null
                // while attached.
                OnUpdateLibraryCache(mDirectorItem, mFolderItems.items);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
        }
    }

    /**
     * 从本地数据库产生数据进行加载
     */
    class MyGetItemsFormLibrary extends BackgroundTask {

        public MyGetItemsFormLibrary() {
            // Bound to this fragment.
            super(FileListFragment.this);
        }

        @Override
        protected Object doInBackground(Bundle param) {
            // Reads back the folder id and tag put in by notifyRefersh.
            long itemID = param.getLong("FolderID");
            String TitleTag = param.getString("Title_Name");
            return getItemFromLibrary(itemID, TitleTag);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A result that is null or not a FolderItemBundle, or one that arrives after
            // detaching, is not shown.
            if (!isDetached() && result != null
                    && result instanceof DataTypes.FolderItemBundle) {
                mFolderItems = (DataTypes.FolderItemBundle) result;
                AppDebug.d(TAG, " ====================================================>>>>>> MyGetItemsFormLibrary " + getId());
                // A count of 0 is accepted, so an empty cache result is drawn with formNet false
                // and the blank page stays hidden.
                if (mFolderItems.children_count >= 0) {
                    upateFormPageList(mFolderItems.items, false);
                    if (refresh_layout != null) {
                        refresh_layout.refreshComplete();
                    }
                }
            }
            // The network refresh is scheduled whatever the library returned.
            updateFormNet();
        }


    }

    /**
     * size is the list length after pending uploads were merged in, reported 200 ms after the list
     * is shown.
     */
    public interface PageResourceLoadedListener {
        public void onResourceLoaded(int size);
    }


}
