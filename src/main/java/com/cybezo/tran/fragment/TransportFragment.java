/*
 * Base class for the transfer list screens. It builds a pull-to-refresh list with a swipe delete
 * menu and fills it from the BaseFragment loading hooks: loadNextPage returns the subclass's items
 * and displayNextPage shows them. displayNextPage also switches between the list and a blank page.
 * Subclasses supply the item source, the adapter, the blank-page text, and what delete and tap do.
 * mAdapter and mDownloadItems are shared with subclasses and stay null until the first result is
 * displayed.
 */
package com.cybezo.tran.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.tran.TransportListAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public abstract class TransportFragment extends BaseFragment {
    protected View mLoading;
    protected TransportListAdapter mAdapter;

    protected SwipeMenuListView mTransportList;
    protected List<LocalcontentItem> mDownloadItems;

    protected PtrClassicFrameLayout refresh_layout;
    protected View blankpage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout params in layout_download_page are not
        // resolved against container.
        View view = inflater.inflate(R.layout.layout_download_page, null);
        refresh_layout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_layout);
        mTransportList = (SwipeMenuListView) view.findViewById(R.id.xListView);
        blankpage = view.findViewById(R.id.blankpage);
        refresh_layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Defers to the library's default check, which allows a pull only when the content
                // cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads everything; the refresh header is stopped in displayNextPage by
                // refreshComplete.
                initData();
            }
        });
        mTransportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalcontentItem item = mAdapter.getItem(position);
                // Every tap is passed on; each subclass decides whether the item's state allows a
                // restart.
                onRestartItem(item);

            }
        });
        mLoading = view.findViewById(R.id.loading);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                {

                    // Only rows whose adapter view type is 1 get the delete button; rows of other
                    // types get a menu with no items.
                    if (menu.getViewType() == 1) {
                        // create "delete" item
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                getActivity().getApplicationContext());
                        // set item background
                        deleteItem.setBackground(new ColorDrawable(Color.rgb(
                                0xF9, 0x3F, 0x25)));
                        // set item width
                        deleteItem.setWidth(SystemHelper.dip2px(
                                getActivity(), 90));
                        // set item title
                        deleteItem.setTitle(getString(R.string.delete));
                        // set item title fontsize
                        deleteItem.setTitleSize(18);
                        // set item title font color
                        deleteItem.setTitleColor(Color.WHITE);
                        // add to menu
                        menu.addMenuItem(deleteItem);
                    }
                }
            }
        };
        mTransportList.setMenuCreator(creator);

        mTransportList
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        // The list position goes to the subclass, which looks the item up with
                        // mAdapter.getItem.
                        onItemDelete(position);

                        return true;
                    }
                });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();

        // The loading view is hidden again at the end of displayNextPage.
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Object loadNextPage(Bundle bundle) {
        return getDownloadItems();
    }

    @Override
    protected void displayNextPage(Object result) {
        // Unchecked cast; the result must be the List returned by loadNextPage.
        mDownloadItems = (List<LocalcontentItem>) result;
        // The first result creates the adapter through initPageAdapter and attaches it; later
        // results reuse it and only replace its data.
        if (mTransportList.getAdapter() != null) {
            mAdapter.replaceResource(mDownloadItems);
            mAdapter.notifyDataSetChanged();
        } else {

            mAdapter = initPageAdapter();
            mAdapter.replaceResource(mDownloadItems);
            mTransportList.setAdapter(mAdapter);
        }
        refresh_layout.refreshComplete();
        // A null or empty list shows the blank page and hides the refresh layout, so
        // pull-to-refresh is not reachable from the blank page.
        if (mDownloadItems != null && mDownloadItems.size() != 0) {
            blankpage.setVisibility(View.GONE);
            refresh_layout.setVisibility(View.VISIBLE);

        } else {
            blankpage.setVisibility(View.VISIBLE);
            showBlankPage(blankpage);
            refresh_layout.setVisibility(View.GONE);
        }
        mLoading.setVisibility(View.GONE);
    }

    /**
     * 刷新列表
     */
    public void updateList() {
        // The reload runs only while the fragment is attached, since loading reads getActivity.
        if (isAdded()) {
            initData();
        }

        mLoading.setVisibility(View.VISIBLE);

    }


    protected void updateItem(LocalcontentItem item) {
        if (mAdapter != null) {
            // The item is found through LocalcontentItem.equals; if it is not in the list, nothing
            // changes.
            int position = mDownloadItems.indexOf(item);
            if (position >= 0) {
                mDownloadItems.set(position, item);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called from loadNextPage to get the items this screen lists.
     */
    public abstract List<LocalcontentItem> getDownloadItems();

    /**
     * Receives the list position of the row whose swipe menu delete was pressed.
     */
    public abstract void onItemDelete(int position);

    public abstract void onRestartItem(LocalcontentItem item);

    protected abstract void showBlankPage(View blankPage);

    protected abstract TransportListAdapter initPageAdapter();
}
