/*
 * Shows the user's groups as an expandable, selectable list with a letter side bar, loaded through
 * NetworkManager. onCreate reads the ids of disabled groups from the intent. onCreateView binds
 * the views and creates the adapter. onActivityCreated marks groups that were already selected,
 * then either starts GroupListLoader or redraws groups saved in the instance state. The loader's
 * result and the Filter's result both reach applyBundle and then showGroups. showGroups rebuilds
 * the shared groups list without the disabled ids, gives it to the adapter, refreshes the side bar
 * and expands every section.
 */
package com.cybezo.contacts.addcontact.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.FrameLayout;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.common.Blankpage;
import com.cybezo.contacts.adapter.BaseGroupListSelectedAdapter;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.contacts.addcontact.listener.PageListFilterable;
import com.cybezo.contacts.view.AssortView;
import com.cybezo.ui.holder.ContactItemHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes.ContactsItemBundle;
import com.cybezo.model.Group;
import com.cybezo.model.UserInfo;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * PageListFilterable lets a host pass search text to filter(), which runs the same searchGroups
 * call as the background loader.
 */
public class GroupListFragment extends BaseFragment implements PageListFilterable {
    protected View loadingView;
    protected FrameLayout emptyView;
    protected CustomRefreshLayout refreshLayout;
    protected ExpandableListView listView;
    protected AssortView sideBar;
    /**
     * Written to the saved state under "latestFilterString".
     */
    protected String filterString;

    protected OnPageItemSelectedStateChangedListener itemSelectedListener;
    protected OnRequestSearchContentListener searchContentListener;

    protected GroupListFilterAdapter groupAdapter;
    /**
     * Shared working list: showGroups clears it, addEnabledGroups refills it, and the adapter is
     * then given this same instance.
     */
    protected ArrayList<Group> groups = new ArrayList<Group>();

    /**
     * Group ids taken from the intent in onCreate. Any group whose id is listed here is skipped
     * when the list is built; null means no group is skipped.
     */
    protected ArrayList<Long> disabledGroups = null;

    protected GroupListLoader groupLoader;
    /**
     * Android runs performFiltering off the main thread and publishResults on it. A null keyword,
     * a null bundle or a bundle without groups leaves values null, so applyBundle(null) clears the
     * list and shows the empty view.
     */
    protected Filter filter = new Filter() {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence keyword) {
            FilterResults results = new FilterResults();
            if (keyword != null) {
                ContactsItemBundle bundle = searchGroups(keyword.toString());
                if (bundle != null && bundle.groups != null) {
                    results.count = bundle.groups.size();
                    results.values = bundle;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            ContactsItemBundle bundle = (ContactsItemBundle) results.values;
            applyBundle(bundle);
        }
    };

    @Override
    protected String getFragmentTag() {
        return GroupListFragment.class.toString();
    }

    /**
     * A non-empty keyword goes to searchContacts with a callback that returns true for every
     * NetworkException. A null or empty keyword goes to getContacts; in that branch the map is
     * always empty, because search_string is only put for a non-empty keyword. It runs inside
     * GroupListLoader.doInBackground and Filter.performFiltering.
     */
    protected ContactsItemBundle searchGroups(String keyword) {
        BaseActivity activity = (BaseActivity) getActivity();
        Map<String, Object> map = new HashMap<>();

        //向服务器请求数据
        if (keyword != null && !"".equals(keyword))
            map.put("search_string", keyword);
        if (keyword != null && !"".equals(keyword)) {
            return NetworkManager.getInstance(activity).searchContacts(null, keyword, true, 1, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException exception) {
                    return true;
                }
            });
        } else {
            return NetworkManager.getInstance(activity).getContacts(map, true, this);
        }

    }

    /**
     * Needs the views from onCreateView. The adapter is created here only once and is attached to
     * listView later, on the first showGroups call.
     */
    protected void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads using the host's current search text. Without a
                // searchContentListener a swipe starts no load.
                if (searchContentListener != null)
                    loadGroups(searchContentListener.getSearchContent());
            }
        });

        //隐藏键盘
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging the list, so typed search
                // text stops covering rows.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    SystemHelper.HideKeyboard(listView);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        // Consuming header clicks means a tap cannot collapse a section, so every section stays
        // expanded as showGroups leaves it.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // The tapped row view is handed to the adapter, which flips its selection and
                // reports the change through notifySelectionChanged.
                groupAdapter.toggleItem(view);
                return true;
            }
        });

        //初始化适配器
        if (groupAdapter == null) {
            groupAdapter = new GroupListFilterAdapter(this, getActivity());
        }
    }

    public void setItemSelectedListener(OnPageItemSelectedStateChangedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setSearchContentListener(OnRequestSearchContentListener searchContentListener) {
        this.searchContentListener = searchContentListener;
    }

    /**
     * A null bundle is treated the same as an empty result.
     */
    protected void applyBundle(ContactsItemBundle result) {
        showGroups(result == null ? null : result.groups);
    }

    /**
     * Calls refreshLayout.finishRefresh() on every result, even an empty one, so the
     * pull-to-refresh spinner always stops.
     */
    protected void showGroups(ArrayList<Group> result) {
        if (listView.getAdapter() == null)
            listView.setAdapter(groupAdapter);
        refreshLayout.finishRefresh();

        if (groups != null)
            groups.clear();

        //过滤掉禁用的分组
        addEnabledGroups(result);

        if (groups != null && groups.size() != 0) {

            //更新已存储的分组数据
            groupAdapter.setGroups(groups);

            //更新侧边栏分组
            updateSideBar();

            //展开所有分类
            for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

            sideBar.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
                @Override
                public void onTouchAssortUP() {

                }

                @Override
                public void onTouchAssortListener(String s) {
                    // The touched letter is looked up in the adapter's assort key list, and its
                    // index is used as the group position. indexOfKey gives -1 for an unknown
                    // letter, and then the list does not jump.
                    int position = groupAdapter.getAssort().getHashList().indexOfKey(s);
                    if (position != -1) {
                        listView.setSelectedGroup(position);
                    }
                }
            });
            hideEmptyView();
        } else {
            showEmptyView();
        }
        hideLoading();
    }

    /**
     * Linear scan of disabledGroups for each group, so the cost grows with (number of groups ×
     * number of disabled ids).
     */
    protected boolean isGroupDisabled(Group group) {
        if (disabledGroups != null) {
            for (Long id : disabledGroups) {
                if (id.equals(group.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void showEmptyView() {
        // Acts only when the empty view is not already on screen, so repeated empty results do not
        // rebuild the blank page.
        if (!emptyView.isShown()) {
            Blankpage.show(getActivity(), emptyView, getString(R.string.current_list_empty), R.drawable.icon_blank_group);
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
        }

    }

    /**
     * One loader instance is reused. "keywords" is set only for a non-empty keyword, so the loader
     * reads null, and searchGroups then falls back to the full contact list.
     */
    protected void loadGroups(String keyword) {
        if (groupLoader == null) {
            groupLoader = new GroupListLoader(this);
        }

        Bundle bundle = new Bundle();
        if (keyword != null && !"".equals(keyword))
            bundle.putSerializable("keywords", keyword);
        TaskBuilder.getInstance().start(groupLoader, bundle, false);
    }

    /**
     * Marks the given groups as selected and reports their count with true. When the list is
     * non-empty, itemSelectedListener must already be set, because it is called without a null
     * check.
     */
    protected void updateAdapterGroups(ArrayList<Group> groups) {
        if (groupAdapter != null) {
            groupAdapter.setSelectedItems(groups);
            if (groups != null && groups.size() > 0) {
                itemSelectedListener.onItemSelectedStateChanged(groups.size(), true);
            }
        }
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void filter(String keyword) {
        if (filter != null) {
            filter.filter(keyword);
        }
    }

    /**
     * The parameter hides the field. Groups are appended to this.groups in their incoming order,
     * minus the disabled ones.
     */
    protected void addEnabledGroups(ArrayList<Group> groups) {
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                Group group = groups.get(i);
                if (!isGroupDisabled(group))
                    this.groups.add(group);
            }
        }
    }

    /**
     * Null until setupListeners has created the adapter; onSaveInstanceState relies on this to
     * skip saving.
     */
    protected ArrayList<Group> getAdapterGroups() {
        return groupAdapter != null ? groupAdapter.getGroups() : null;
    }

    public ArrayList<Group> getSelectedGroups() {
        return groupAdapter != null ? groupAdapter.getSelectedItems() : null;
    }

    protected void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * Builds one side-bar key per group title, in group order. For example, with titles t0, t1,
     * t2, where t1 equals the R.string.group text, the keys are t0, "@", t2.
     */
    protected void updateSideBar() {
        if (listView == null || groupAdapter == null) {
            return;
        }
        String[] title = new String[groupAdapter.getGroupCount()];
        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
            title[i] = groupAdapter.getGroupTitle(i);
            if (title[i].equals(getString(R.string.group))) {
                title[i] = "@";
            }
        }
        sideBar.updateAssortKey(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-empty "already_selected_group" extra is applied as the starting selection. It also
        // needs searchContentListener to be set, because that listener is called without a null
        // check.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            if (intent.hasExtra("already_selected_group")) {
                ArrayList<Group> oldSelectedMembers = (ArrayList<Group>) intent.getSerializableExtra("already_selected_group");
                if (oldSelectedMembers != null && oldSelectedMembers.size() > 0) {
                    updateAdapterGroups(oldSelectedMembers);
                    searchContentListener.onSelectStateChanged(true);
                }
            }
        }

        // On a fresh start the full list is fetched with a null keyword behind the loading view.
        // After a restore, the saved adapter groups are drawn without a network call.
        if (savedInstanceState == null || !savedInstanceState.containsKey("ContactBundle")) {
            loadGroups(null);
            showLoading();
        } else {
            // The saved list already had the disabled ids removed; showGroups filters it again
            // against disabledGroups.
            groups = (ArrayList<Group>) savedInstanceState.getSerializable("ContactBundle");
            if (groups != null) {
                //showGroups 会先清空 groups，这里传入副本
                showGroups(new ArrayList<Group>(groups));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the disabled ids here, before any view or load exists, so the first showGroups
        // call already skips them. The extra key is used exactly as spelled.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            if (intent.hasExtra("dissableed_contact_list")) {
                disabledGroups = (ArrayList<Long>) intent.getSerializableExtra("dissableed_contact_list");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupListeners below dereferences refreshLayout and listView, so these lookups must
        // succeed in this layout.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.memberlist, null);
        loadingView = root.findViewById(R.id.loading);
        emptyView = (FrameLayout) root.findViewById(R.id.emptyview);
        refreshLayout = (CustomRefreshLayout) root.findViewById(R.id.refresh_layout);
        listView = (ExpandableListView) root.findViewById(R.id.listView);
        sideBar = (AssortView) root.findViewById(R.id.sideBar);
        setupListeners();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, under its own key.
        outState.putSerializable("latestFilterString", filterString);
        // getAdapterGroups returns null while there is no adapter. The key is then left out, so
        // restore loads the list again.
        if (getAdapterGroups() != null)
            outState.putSerializable("ContactBundle", getAdapterGroups());
    }

    /**
     * Static nested class that holds the fragment through an explicit field rather than an
     * implicit outer reference.
     */
    protected static class GroupListLoader extends BaseProcessable {

        final GroupListFragment fragment;

        protected GroupListLoader(GroupListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object doInBackground(Bundle args) {
            String keywords = args.getString("keywords");
            ContactsItemBundle bundle = fragment.searchGroups(keywords);
            // A null network result is replaced with an empty ContactsItemBundle, so this method
            // never returns null.
            return bundle == null ? new ContactsItemBundle() : bundle;
        }

        @Override
        protected void onPostExecute(final Object data) {
            // Skips the update when the activity is gone or finishing, because showGroups would
            // touch detached views.
            if (!(fragment.getActivity() == null || fragment.getActivity().isFinishing())) {
                fragment.runOnUiThread(new Runnable() {
                    public void run() {
                        ContactsItemBundle bundle = (ContactsItemBundle) data;
                        fragment.applyBundle(bundle);
                    }
                });
            }
        }
    }

    /**
     * Selection lives in selectedMap, keyed by group id, and is kept by
     * BaseGroupListSelectedAdapter.
     */
    static class GroupListFilterAdapter extends BaseGroupListSelectedAdapter {
        final GroupListFragment fragment;

        public GroupListFilterAdapter(GroupListFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected void notifySelectionChanged(boolean isSelected) {
            // The search listener is told whether any group is still selected. It is dereferenced
            // without a null check, so it must be set before the first toggle. The item listener
            // is optional and gets the current count.
            if (selectedMap.size() > 0) {
                fragment.searchContentListener.onSelectStateChanged(true);
            } else {
                fragment.searchContentListener.onSelectStateChanged(false);
            }
            if (fragment.itemSelectedListener != null) {
                fragment.itemSelectedListener.onItemSelectedStateChanged(selectedMap.size(), isSelected);
            }
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Reuses the recycled row. A ContactItemHolder is created once per row view and kept
            // as its tag, so later binds only update its contents.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contacts_item_checkable, null);
            }
            if (convertView.getTag() == null) {
                convertView.setTag(new ContactItemHolder(fragment.getActivity(), convertView));
            }
            ContactItemHolder holder = (ContactItemHolder) convertView.getTag();
            final Group g = (Group) getChild(groupPosition, childPosition);
            holder.updateGroup(g);
            UserInfo info = SettingProvider.getUserInfo(fragment.getActivity());
            // The detail click is attached only for a non-personal user whose enterprise id
            // matches the group's. Otherwise a recycled row's old listener is taken off.
            if (info != null && !info.isPersonal_user() && g.getEnterprise_id() == info.getEnterprise_id())
                holder.setOnInfoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CybezoRedirector.showGroupDetail(fragment.getActivity(), g);
                    }
                });
            else
                holder.setOnInfoClickListener(null);
            // The checked state is recomputed from selectedMap on every bind, so a recycled row
            // never shows the previous group's check.
            holder.setSelected(selectedMap.containsKey(g.getId()));
            return convertView;
        }
    }
}
