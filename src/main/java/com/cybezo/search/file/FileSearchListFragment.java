/*
 * Runs a keyword file search inside a list fragment through an anonymous BaseSearchCore. Typed
 * text reaches searchCore.searchKeyword from the text listener, and the core calls back into
 * search(), which queries NetworkManager.searchFiles with the scope from getFolderId() and wraps
 * the returned bundle as a SearchResult. onResultsUpdated then switches between the blank page and
 * the list and decides whether more pages can load. setupListView must bind the core to the
 * header, refresh layout and FileListSearchAdapter before any of this runs. Several loading hooks
 * of the base fragment are left empty or return null here because results arrive through the core
 * instead.
 */
package com.cybezo.search.file;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.common.Blankpage;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.adapter.FileListAdapter;
import com.cybezo.folderlist.callback.OnListSelectChangeListener;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.folderlist.filemenuibar.listener.OnItemClickedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemMenuClickedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes.SearchResultBundle;
import com.cybezo.model.SearchItem;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.search.OnSearchTextChangeListener;
import com.cybezo.search.common.BaseSearchCore;
import com.cybezo.search.common.SearchResult;
import com.cybezo.taskpoll.PageResultBundle;
import com.cybezo.utils.FileItemsList;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileSearchListFragment extends FileListFragment {
    protected FolderItem folderItem;
    BaseSearchCore<SearchItem> searchCore = new BaseSearchCore<SearchItem>() {
        @Override
        protected SearchResult<SearchItem> search(String keyword, int page) {
            // The folder scope is re-read on every search and every page, so a change in the scope
            // selector applies to the next request.
            SearchResultBundle bundle = FileSearchListFragment.this.search(keyword, page, getFolderId());
            SearchResult<SearchItem> result = null;
            if (bundle != null) {
                result = new SearchResult<>();
                // A bundle with null items still gives a non-null but empty SearchResult, while a
                // null bundle gives a null result.
                if (bundle.items != null) {
                    result.setResult(bundle.items, bundle.page_count, bundle.page_number);
                }
            }
            return result;
        }

        @Override
        protected void onResultsUpdated(String keyword, int count, int pageIndex, int resultCount) {
            if (resultCount == 0) {
                showBlankPage();
            } else {
                hideBlankPage();
                // Loading more stays enabled only while pageIndex is below count: for example, 2
                // of 5 allows another page, but 5 of 5 disables it.
                refreshLayout.setLoadEnable(pageIndex < count);
            }
            refreshViews();
            showLoading(false);
        }

        @Override
        protected void setLoadingState(boolean isLoading, boolean isEmpty) {
            // finishLoading runs only once loading has stopped and results are non-empty.
            if (!isLoading && !isEmpty) {
                finishLoading();
            }
        }
    };

    final long getFolderId() {
        // Gives -1 when the fragment is not added or the selector text differs from the
        // current-folder label, 0 when it matches but no folderItem was passed, and otherwise the
        // folder's id; for example, a match with folder 42 gives 42.
        return isAdded() && getString(R.string.current_folder).equals(((BaseActivity) getActivity()).getSearchScopeSelector().getSelectedText()) ? (folderItem != null ? folderItem.getId() : 0) : -1;
    }

    /**
     * Empties the adapter, clears the loading and blank-page states, then releases the search
     * core.
     */
    public void resetSearch() {
        adapter.setData((FileItemsList) null);
        showLoading(false);
        finishLoading();
        hideBlankPage();
        if (searchCore != null) {
            searchCore.release();
        }
    }

    public OnSearchTextChangeListener getSearchTextListener() {
        return searchTextListener;
    }

    private OnSearchTextChangeListener searchTextListener = new OnSearchTextChangeListener() {
        @Override
        public boolean onSearchSubmit(String query) {
            return false;
        }

        @Override
        public boolean onSearchTextChanged(String searchString) {
            // The header is shown only for non-empty text, yet empty text is still passed to the
            // core; search() then returns null without any network call.
            if (searchString != null && searchString.length() > 0) {
                setClearVisible(true);
            } else {
                setClearVisible(false);
            }
            if (searchCore != null)
                searchCore.searchKeyword(searchString);
            return true;
        }
    };

    @Override
    protected FileListAdapter initAdapter(boolean isLocal, boolean enableFooter) {
        // The adapter is created and attached only once, but the listeners and flags below are
        // reset on each call.
        if (adapter == null) {
            adapter = new FileListSearchAdapter(getActivity());
            listView.setAdapter(adapter);
        }

        // Selection listening and multi-select are both turned off, so taps only open items or
        // show their menus.
        adapter.setOnListSelectChangeListener((OnListSelectChangeListener) null);
        adapter.setOnItemClickedListener(new OnItemClickedListener() {

            @Override
            public void onLocalItemClick(Object o) {
                handleLocalItem((LocalItem) o);
            }

            @Override
            public void onItemClick(Object o) {
                openItem((BaseItem) o);
            }

            public void handleLocalItem(LocalItem localItem) {
            }

            // Folders and files each need their own permission check, and a SearchItem is
            // converted to a FolderItem or FileItem before redirecting, because the redirector
            // takes those concrete types.
            public void openItem(BaseItem item) {
                if (item.isFolder()) {
                    if (PermissionsManager.canOpenFolder(item.parsePermissions())) {
                        CybezoRedirector.openFolder(getActivity(), item instanceof SearchItem ? ((SearchItem) item).convertToFolder() : (FolderItem) item, true, 29);
                    } else {
                        MessageBoxFactory.showMessage((Context) getActivity(), getString(R.string.no_access_to_open_folder));
                    }
                } else {
                    if (PermissionsManager.canPreviewFile(item.parsePermissions())) {
                        CybezoRedirector.previewFile(getActivity(), item instanceof SearchItem ? ((SearchItem) item).convertToFile() : (FileItem) item, false, null, null);
                    } else {
                        MessageBoxFactory.showMessage((Context) getActivity(), getString(R.string.no_access_to_preview_file));
                    }
                }
            }
        });
        adapter.setOnItemMenuClickedListener(new OnItemMenuClickedListener<BaseItem>() {
            @Override
            public void onMenuShow(BaseItem baseItem, ArrayList<MenuItemBeen> menuItemBeens) {
                // The soft keyboard is hidden before the item menu opens over the list.
                SystemHelper.hideSoftInput(headerView);
                filterMenuItems(menuItemBeens, new String[0]);
                showItemMenu(baseItem, menuItemBeens);
            }

            @Override
            public void onMenuItemClick(BaseItem baseItem, MenuItemBeen menuItemBeen) {
                // Search rows are converted to the concrete folder or file type so
                // handleMenuAction receives the same kind of item as in a normal folder list.
                if (baseItem instanceof SearchItem) {
                    handleMenuAction(baseItem.isFolder() ? ((SearchItem) baseItem).convertToFolder() : ((SearchItem) baseItem).convertToFile(), menuItemBeen.text);
                } else
                    handleMenuAction(baseItem, menuItemBeen.text);
            }
        });
        adapter.setMultiSelectEnabled(false);
        adapter.setFooterEnabled(enableFooter);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     * Returns null, so loadSearchResult, which delegates here, yields no result, and searching
     * goes through searchCore.
     */
    protected SearchResultBundle doSearch(long folderId, String keyword, int page, int pageSize) {
        return null;
    }


    /**
     * 获取远程数据
     */
    protected SearchResultBundle search(CharSequence constraint, int page, long folderId) {
        SearchResultBundle bundle = null;
        // Null or empty text returns a null bundle without tracking or a request.
        if (!TextUtils.isEmpty(constraint)) {
            // The keyword is lower-cased, and an analytics event is recorded on every call,
            // including each further page.
            String searchText = constraint.toString().toLowerCase();
            AnalysisManager.trackEvent(getActivity(), EventType.event_search_file);
            bundle = NetworkManager.getInstance((Context) attachedActivity)
                    .searchFiles(searchText, page, folderId, new ExceptionHandleCallBack() {
                        @Override
                        public boolean handleException(NetworkException exception) {
                            return true;
                        }
                    });
        }
        return bundle;
    }

    @Override
    protected PageResultBundle<SearchResultBundle> loadPageResult(long folderId, String searchText, int page) {
        return null;
    }

    @Override
    protected ArrayList<BaseItem> loadItems(long folderId, String searchText) {
        return null;
    }

    @Override
    protected void onItemStateChanged(int selectItemsSize, boolean isMultipleMode) {
        super.onItemStateChanged(selectItemsSize, isMultipleMode);
        showLoading(false);
    }

    @Override
    protected void setupListView(CustomRefreshLayout listContainer, ListView listView, FileListAdapter fileListAdapter) {
        // A missing adapter, on either the field or the list, is built through initAdapter, which
        // also attaches the listeners.
        if (fileListAdapter == null || listView.getAdapter() == null) {
            fileListAdapter = initAdapter(true, true);
            listView.setAdapter(fileListAdapter);
        }
        // Binding hands the core the header, the refresh container and the adapter it fills
        // through replaceData and appendData.
        searchCore.bind(headerView, listContainer, (FileListSearchAdapter) fileListAdapter, true);
    }

    @Override
    public void onDataReceived(List items) {
        // Loading is cleared both right away and again once the list data is set, and the blank
        // page appears only if the data ended up empty.
        setListData(items, new Runnable() {
            @Override
            public void run() {
                if (isDataEmpty()) {
                    showBlankPage();
                }
                showLoading(false);
            }
        });
        showLoading(false);
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public View getBlankPage() {
        return Blankpage.create(getActivity(), getString(R.string.noresult));
    }

    public void setClearVisible(boolean visible) {
        // headerView may still be null before the view is created, so the call is then ignored.
        if (headerView != null) {
            if (visible) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onLoadData(boolean isRefresh, long folderId, String keyword, HashMap extras) {

    }

    @Override
    protected Object loadSearchResult(long folderId, String keyword, int page, int pageSize) {
        return doSearch(folderId, keyword, page, pageSize);
    }

    @Override
    public void onStateChanged(boolean onLoadingData, boolean isDataEmpty) {

    }

    @Override
    protected String getFragmentName() {
        return FileSearchListFragment.class.getSimpleName();
    }

    @Override
    public void showBlankPage() {
        // The blank image and text are made visible before the base class shows the page, and
        // rootView must already exist.
        ImageView blank_image = (ImageView) rootView.findViewById(R.id.blank_image);
        TextView blank_text = (TextView) rootView.findViewById(R.id.blank_text);
        blank_image.setVisibility(View.VISIBLE);
        blank_text.setVisibility(View.VISIBLE);
        super.showBlankPage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scope folder comes from the "ItemInfo" argument, so arguments must be supplied, and
        // turning off autoLoad leaves loading to the search core.
        folderItem = (FolderItem) getArguments().getSerializable("ItemInfo");
        autoLoad = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment opens on the empty-result page with pull-to-refresh disabled and the header
        // hidden until text is typed.
        showBlankPage();
        refreshViews();
        showLoading(false);
        refreshLayout.setEnabled(false);
        setClearVisible(false);
        return view;
    }
}
