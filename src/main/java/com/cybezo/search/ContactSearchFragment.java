/*
 * Shows paged contact search results for a query typed into a SearchView that uses the listener
 * returned by getTextWatcher. Each text change saves the query, clears the last loaded page and
 * runs the adapter's filter. ContactSearchFilter.publishResults then replaces the rows for page
 * one or appends later pages, toggles the blank page and loading views, and reports the query and
 * row count to the registered listener. Pull-to-refresh reruns the saved query from page one, and
 * scrolling to the end while idle requests the next page, with getPageNumber deriving that page
 * from mLatestResource.
 */
package com.cybezo.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;

import com.cybezo.R;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.contacts.BaseContactFilter;
import com.cybezo.contacts.ContactDetailActivity;
import com.cybezo.contacts.adapter.ContactListFilterAdapter;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.ui.holder.ContactItemHolder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class ContactSearchFragment extends BaseFragment implements AbsListView.OnScrollListener {


    /**
     * Set by onScroll to the last visible position plus one plus 9, and compared with the
     * adapter's row count in onScrollStateChanged.
     */
    private int lastItem;

    private View blankpage;

    private View loading;

    private PtrClassicFrameLayout refresh_layout;

    private ListView mSearList;

    /**
     * The query from the last text change; pull-to-refresh and load-more filter with it again.
     */
    public String savedCharactor;

    /**
     * 最后一次加载的结果
     */
    protected DataTypes.ContactsItemBundle mLatestResource;

    private ContactListFilterAdapter mFilterAdapter;

    private OnSearchListRefreshedListener mRefreshedListener;

    /**
     * Kept so setSearchListVisible can hide the whole page; it stays null until onCreateView has
     * run.
     */
    private View mRootView;

    @Override
    protected String getFragmentTag() {
        return "ContactSearchPage";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_contactsearch, null);
        mRootView = view;
        mSearList = (ListView) view.findViewById(R.id.contactlist);
        // ContactSearchFilter casts getActivity() to BaseActivity in its constructor, so it can
        // only be built while the fragment is attached, as it is here.
        mFilterAdapter = new ContactListFilterAdapter(getActivity(), new ContactSearchFilter());
        mSearList.setAdapter(mFilterAdapter);
        mSearList.setOnScrollListener(this);

        blankpage = view.findViewById(R.id.blankpage);
        // Before any query the blank page shows and the loading view is hidden; onQueryTextChange
        // swaps them.
        blankpage.setVisibility(View.VISIBLE);
        loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);


        mSearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's tag holds the ContactItemHolder whose contact is passed to
                // ContactDetailActivity under the key "contact".
                ContactItemHolder holder = (ContactItemHolder) view.getTag();
                Intent mintent = new Intent(getActivity(), ContactDetailActivity.class);
                mintent.putExtra("contact", holder.contact);
                startActivity(mintent);
            }
        });


        refresh_layout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_layout);
        refresh_layout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing mLatestResource makes getPageNumber return 1, so a refresh reloads the
                // saved query from the first page; with no query the refresh is completed at once
                // so the header closes.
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
        return view;
    }


    private android.widget.SearchView.OnQueryTextListener searchChanged = new android.widget.SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to SearchView's default handling; results already
            // follow each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Text changes that arrive while the fragment is detached are ignored, and the query
            // is not saved. A new query starts again at its first page.
            if (getActivity() != null) {
                mLatestResource = null;
                savedCharactor = s;
                blankpage.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                if (mRefreshedListener != null) {
                    mRefreshedListener.onSearchKeyChanged(s);
                }
                // Last, so results that come at once still close the loading view.
                mFilterAdapter.getFilter().filter(s);
            }
            return true;
        }
    };

    public android.widget.SearchView.OnQueryTextListener getTextWatcher() {
        return searchChanged;
    }

    public void setOnSearchListRefreshedListener(OnSearchListRefreshedListener listener) {
        mRefreshedListener = listener;
    }

    /**
     * Shows or hides the result list (and its blank page).
     */
    public void setSearchListVisible(boolean visible) {
        if (mRootView != null) {
            mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 实际的搜索筛选适配器
     */
    private class ContactSearchFilter extends BaseContactFilter {
        public ContactSearchFilter() {
            super((BaseActivity) getActivity());
        }


        /**
         * Filter delivers results here on the main thread. A page_number of 1 or less replaces the
         * rows and any later page appends, so page 3 adds to the rows of pages 1 and 2. A null
         * result, or a bundle without contacts, empties the list. Nothing happens at all while
         * mFilterAdapter is null.
         */
        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults results) {
            if (mFilterAdapter != null) {
                if (results != null) {
                    mLatestResource = (DataTypes.ContactsItemBundle) results.values;
                    if (mLatestResource != null && mLatestResource.contacts != null) {
                        if (mLatestResource.page_number <= 1) {

                            mFilterAdapter.replaceSource(mLatestResource.contacts);
                        } else {

                            mFilterAdapter.appendSource(mLatestResource.contacts);
                        }
                        if (mFilterAdapter.getCount() > 0) {
                            blankpage.setVisibility(View.GONE);
                        } else {
                            blankpage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mFilterAdapter.replaceSource(null);
                        blankpage.setVisibility(View.VISIBLE);
                    }
                } else {
                    mFilterAdapter.replaceSource(null);
                    blankpage.setVisibility(View.VISIBLE);
                }
                // Done on every path, so the loading view and the refresh header close even after
                // an empty or failed search.
                loading.setVisibility(View.GONE);
                refresh_layout.refreshComplete();
                if (mRefreshedListener != null) {
                    // The listener gets the saved query rather than charSequence, together with
                    // the new total row count.
                    mRefreshedListener.onSearchListRefreshed(savedCharactor, mFilterAdapter.getCount(), true);
                }
            }
        }

        @Override
        protected int getPageNumber() {
            // With no loaded page, as after a new query or a refresh, page 1 is requested. After
            // page 2 has loaded, the next request is for page 3.
            if (mLatestResource != null) {
                // The page after the last one loaded.
                return mLatestResource.page_number + 1;
            } else
                return 1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Fires only once scrolling has stopped with the end in view: either lastItem equals the
        // row count or the last row is visible. Example: with 20 rows and position 19 visible,
        // getLastVisiblePosition is 19 = 20 - 1.
        if ((lastItem == mFilterAdapter.getCount() || mSearList.getLastVisiblePosition() == mFilterAdapter.getCount() - 1) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Another page is fetched only while page_number is below page_count; the same query
            // is filtered again and getPageNumber supplies the next page.
            if (mLatestResource != null && mLatestResource.page_number < mLatestResource.page_count) {
                mFilterAdapter.getFilter().filter(savedCharactor);
                ToastManager.showToast(getActivity(), "正在加载中");
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 5 and 6 visible rows give 5 + 6 + 9 = 20, which equals the count
        // of a 20-row adapter in onScrollStateChanged.
        lastItem = (firstVisibleItem + visibleItemCount) + 9;
    }
}
