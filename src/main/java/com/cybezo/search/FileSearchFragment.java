/*
 * Shows paged file and folder search results and handles actions on them. Text changes from the
 * SearchView listener returned by getTextWatcher save the query and run the adapter's filter.
 * SearchFileFilter.publishResults then replaces or appends rows by page number and toggles the
 * blank page, loading and refresh views. Pull-to-refresh and idle scrolling to the list end run
 * the saved query again, with getPageNumber choosing the page from mLatestResource. Tapping a row
 * opens a folder or previews a file after a permission check, and callback, given to the operator
 * handler, updates or removes rows after mark, unmark, rename and delete results.
 */
package com.cybezo.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.RenameDialog;
import com.cybezo.dialog.ShareChooserDialog;
import com.cybezo.file.BaseFileFilter;
import com.cybezo.file.adapter.FileListFilterAdapter;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.SearchItem;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.ui.holder.FileInfoViewHolder;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSearchFragment extends BaseFragment implements AbsListView.OnScrollListener {

    private ListView mSearList;

    public PtrClassicFrameLayout refresh_layout;

    /**
     * The query from the last text change; pull-to-refresh and load-more search it again.
     */
    public String savedCharactor;

    protected ShareChooserDialog shareDialog;

    /**
     * 最后一次加载的结果
     */
    protected DataTypes.SearchResultBundle mLatestResource;

    private FileListFilterAdapter mFilterAdapter;

    /**
     * Set by onScroll to the last visible position plus one plus 9, and compared with the row
     * count in onScrollStateChanged.
     */
    private int lastItem;

    private View blankpage;

    private View loading;

    @Override
    protected String getFragmentTag() {
        return "FileSearchPage";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler wraps callback and must exist before onCreateView, because initList hands it
        // to the adapter; the fragment lifecycle always runs onCreate first.
        mOperatorHandler = new AllFolderSearchSimpleItemOperatorHandler((BaseActivity) getActivity(), callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_filesearch, null);
        mSearList = (ListView) view.findViewById(R.id.search_list);
        mSearList.setOnScrollListener(this);
        // initList needs mSearList, so it comes after findViewById. It also builds
        // SearchFileFilter, which casts getActivity() and so needs an attached fragment.
        initList();


        blankpage = view.findViewById(R.id.blankpage);
        blankpage.setVisibility(View.VISIBLE);
        loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

        refresh_layout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_layout);
        refresh_layout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing mLatestResource makes getPageNumber return 1, so a refresh reloads from
                // the first page; without a query the refresh is completed at once.
                if (savedCharactor != null && !"".equals(savedCharactor) && mFilterAdapter != null) {
                    mLatestResource = null;
                    mFilterAdapter.getFilter().filter(savedCharactor);
                } else {
                    refresh_layout.refreshComplete();
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });
        mSearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The FileInfoViewHolder in the row's tag supplies the item, and the item's type
                // decides between opening and previewing.
                FileInfoViewHolder holder = (FileInfoViewHolder) view.getTag();
                DataTypes.FileTypes type = FileIconUtils.getFileTypes(holder.mItem);
                // The four folder kinds open in the directory view and need view permission; every
                // other type needs preview permission instead.
                if (type == DataTypes.FileTypes.folder
                        || type == DataTypes.FileTypes.collab_folder
                        || type == DataTypes.FileTypes.shared_folder
                        || type == DataTypes.FileTypes.external_collab_folder) {
                    //进入文件夹，需要检查的权限是查看
                    if (PermissionsManager.item_view(holder.getItem().parsePermissions())) {
                        CybezoRedirector.openDirector(FileSearchFragment.this, holder.getItem(), true);
                    } else {
                        ToastManager.showToast(getActivity(), "权限不足，无法打开此文件夹");
                    }
                } else {
                    if (PermissionsManager.item_preview(holder.getItem().parsePermissions())) {
                        //预览
                        if (FileUtils.isPictureItem(holder.getItem())) {
                            ArrayList<Item> list = new ArrayList<Item>();
                            list.add(holder.getItem());
                            CybezoRedirector.gotoFileViewer(getActivity(), holder.getItem(), list);
                        } else {
                            CybezoRedirector.gotoPdfViewer(getActivity(), holder.getItem());
                        }
                    } else {
                        ToastManager.showToast(getActivity(), "权限不足，无法预览此文件");
                    }
                }
            }
        });
        return view;
    }

    private SearchView.OnQueryTextListener searchChanged = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to SearchView; searching already runs on each text
            // change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // A new query starts again at its first page.
            mLatestResource = null;
            savedCharactor = s;
            blankpage.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            // Last, so results that come at once still close the loading view.
            mFilterAdapter.getFilter().filter(s);
            return true;
        }
    };

    public SearchView.OnQueryTextListener getTextWatcher() {
        return searchChanged;
    }

    /**
     * 实际的搜索筛选适配器
     */
    private class SearchFileFilter extends BaseFileFilter {
        public SearchFileFilter() {
            super((BaseActivity) getActivity());
        }


        /**
         * initList runs first so that an adapter exists whenever the list does; it changes nothing
         * if the list already has one. A page_number of 1 or less replaces the rows, and later
         * pages append the items array, converted with Arrays.asList. When results itself is null,
         * the blank page shows but the old rows stay.
         */
        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults results) {
            if (results != null) {
                initList();
                mLatestResource = (DataTypes.SearchResultBundle) results.values;
                if (mLatestResource != null && mLatestResource != null && mLatestResource.items != null) {
                    if (mLatestResource.page_number <= 1) {
                        List<SearchItem> source = null;
                        if (mLatestResource.items != null)
                            source = Arrays.asList(mLatestResource.items);
                        mFilterAdapter.replaceResource(source);
                    } else {
                        mFilterAdapter.appendResource(mLatestResource.items != null ? Arrays.asList(mLatestResource.items) : null);
                    }
                    if (mFilterAdapter.getCount() > 0) {
                        blankpage.setVisibility(View.GONE);
                    } else {
                        blankpage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No query or a failed search: no rows, the blank page.
                    mFilterAdapter.replaceResource(null);
                    blankpage.setVisibility(View.VISIBLE);
                }
            } else {
                blankpage.setVisibility(View.VISIBLE);
            }
            // Reached on every path, so the loading view and the refresh header always close.
            loading.setVisibility(View.GONE);
            refresh_layout.refreshComplete();
        }

        @Override
        protected int getPageNumber() {
            // Asks for the next page only while pages remain, and otherwise starts again at 1.
            // Example: page 2 of 5 gives 3, while page 5 of 5, or no loaded result, gives 1.
            if (mLatestResource != null && mLatestResource.page_number < mLatestResource.page_count) {
                return mLatestResource.page_number + 1;
            } else
                return 1;
        }
    }

    /**
     * Assigned in onCreate, then shared by the adapter and the rename dialog.
     */
    private SimpleItemOperatorHandler mOperatorHandler = null;

    /**
     * Receives the outcome of row actions, and each call first dismisses the loading dialog.
     */
    private OnIemHandlerCallBack callback = new OnIemHandlerCallBack() {

        @Override
        public void onItemHandled(int ActionCode,
                                  boolean opserationSuccessed, Item requestItems, Bundle result) {
            CybezoDialogFactory.dismissLoading();
            // Mark and unmark set the item's frequently-used flag before its row is refreshed;
            // only SearchItem instances are passed on to the adapter.
            if (ActionManager.ACTION_MARK == ActionCode) {
                if (requestItems != null)
                    requestItems.setIs_frequently_used_item(true);
                if (requestItems != null && requestItems instanceof SearchItem)
                    mFilterAdapter.updateItem((SearchItem) requestItems);
            } else if (ActionManager.ACTION_REMOVEMARK == ActionCode) {
                if (requestItems != null)
                    requestItems.setIs_frequently_used_item(false);
                if (requestItems != null && requestItems instanceof SearchItem)
                    mFilterAdapter.updateItem((SearchItem) requestItems);
            } else if (ActionManager.ACTION_RENAME_DO == ActionCode && opserationSuccessed) {
                ToastManager.showToast(getActivity(), " 修改文件名成功 ");
                if (requestItems != null && requestItems instanceof SearchItem) {
                    ((SearchItem) requestItems).highlighted_name = null;
                    mFilterAdapter.updateItem((SearchItem) requestItems);
                }
            }

            // The child index is the adapter position minus the first visible position, so item 12
            // with row 8 at the top gives child 4. For an off-screen item the index is out of
            // range, and ViewGroup.getChildAt returns null for it.
            if (ActionManager.ACTION_DELETE == ActionCode && opserationSuccessed) {
                ToastManager.showToast(getActivity(), " 删除成功");
                // Removes the item together with its row view, when that row is on screen.
                if (requestItems != null && requestItems instanceof SearchItem) {
                    //得到所对应的itemview
                    mFilterAdapter.removeItem(mSearList.getChildAt(mFilterAdapter.getIndexOfItem(requestItems) - mSearList.getFirstVisiblePosition()), (SearchItem) requestItems);
                }
            }
        }

        @Override
        public void onItemHandled(int ActionCode, boolean opserationSuccessed, Bundle result, Item... requestItems) {
            // The varargs form only closes the loading dialog and changes no rows.
            CybezoDialogFactory.dismissLoading();
        }
    };

    class AllFolderSearchSimpleItemOperatorHandler extends SimpleItemOperatorHandler {

        public AllFolderSearchSimpleItemOperatorHandler(BaseActivity baseActivity, OnIemHandlerCallBack callBack) {
            super(baseActivity, callBack);
        }

        /**
         * Passes mark clicks straight to SimpleItemOperatorHandler unchanged.
         */
        @Override
        public void OnMarkClickedListener(int ActionCode, final Item mItem, OnIemHandlerCallBack callBack) {
            super.OnMarkClickedListener(ActionCode, mItem, callBack);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Load-more needs the end of the list in view, an idle scroll state and remaining pages.
        // Example: with 30 rows, last visible position 29 meets the second test.
        if ((lastItem == mFilterAdapter.getCount() || mSearList.getLastVisiblePosition() == (mFilterAdapter.getCount()) - 1)) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (mLatestResource != null && mLatestResource.page_number < mLatestResource.page_count) {
                    mFilterAdapter.getFilter().filter(savedCharactor);
                    ToastManager.showToast(getActivity(), "正在加载中");
                }
            }
        }
    }


    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: first visible 10 and 8 visible rows give 10 + 8 + 9 = 27, so with 27 rows the
        // first test in onScrollStateChanged holds.
        lastItem = (firstVisibleItem + visibleItemCount) + 9;
    }

    /**
     * Opens the rename dialog for mfile, with the title and the item as arguments and
     * mOperatorHandler, which is built around callback, as its listener.
     */
    public void showDialog(Item mfile) {
        RenameDialog renameDialog = new RenameDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title_Name", getString(R.string.rename));
        bundle.putSerializable("ItemInfo", mfile);
        renameDialog.setArguments(bundle);
        renameDialog.setOnItemOperatorListener(mOperatorHandler);
        renameDialog.show(getFragmentManager(), getString(R.string.rename));
    }


    /**
     * Builds the adapter, its SearchFileFilter and the link to mOperatorHandler only once per list
     * view. It does nothing before onCreateView sets mSearList, and later calls, as from
     * publishResults, keep the existing adapter and its rows.
     */
    protected void initList() {
        if (mSearList != null) {
            if (mSearList.getAdapter() == null) {
                mFilterAdapter = new FileListFilterAdapter(getActivity(), new SearchFileFilter(), mOperatorHandler);
                mSearList.setAdapter(mFilterAdapter);
            }
        }
    }

    /**
     * Builds the delete confirmation text: a folder or file question, plus a note on the recycle
     * bin and its retention days when the contact from SettingProvider has a positive trash
     * period. Example: a period of 30 adds 保留30天, while a period of 0 or no contact leaves only
     * the question.
     */
    protected String getDeleteTips(Item item) {
        Contact contact = SettingProvider.getContact(getActivity());
        StringBuilder tips = new StringBuilder(item.isFolder() ? "确定删除文件夹?" : "确定删除文件?");
        if (contact != null && contact.getTrash_period() > 0) {
            tips.append(" 删除后文件将被移至回收站（保留" + contact.getTrash_period() + "天）");
        }
        return tips.toString();
    }

    /**
     * Redraws one item's row from outside the fragment; the call is ignored until the adapter has
     * been built.
     */
    public void updateItem(SearchItem item) {
        if (mFilterAdapter != null)
            mFilterAdapter.updateItem(item);
    }
}
