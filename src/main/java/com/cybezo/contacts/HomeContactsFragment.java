/*
 * Shows the signed-in user's contact list as an expandable list grouped by index key, with a
 * letter side bar, a department header, a contact count footer, an in-place search child fragment
 * and an enterprise invite action. Contacts come from two background tasks queued together: one
 * reads the local cache and the other fetches from the network, saves the user detail and then
 * writes the list back to the cache. The tasks share the fragment's contactsBundle and userDetail
 * fields. The dataLoaded flag lets a cache result that arrives after the network result be
 * dropped. Search mode is tracked by searchActive, which decides the action bar, the back key and
 * the search container's visibility.
 */
package com.cybezo.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.HomeBaseFragment;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.contacts.adapter.ContatsListAdapter;
import com.cybezo.contacts.view.AssortView;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.homelist.OnHomeListModeChangeListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserDetail;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.search.ContactSearchFragment;
import com.cybezo.search.OnSearchListRefreshedListener;
import com.cybezo.ui.holder.ContactItemHolder;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;

public class HomeContactsFragment extends HomeBaseFragment {
    /**
     * Created on the first successful network load and then reused for each later cache write.
     */
    protected SaveContactsToCache saveCacheTask;

    /**
     * Opens the contact detail for the tapped row, or passes the row to the adapter to toggle its
     * selection when selectionMode is on; returning true marks the click as handled.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View groupView, int childPosition, final int groupPosition, long id) {
            if (!selectionMode) {
                // The row's tag holds the ContactItemHolder set by the list adapter, whose contact
                // field carries the row's data.
                ContactItemHolder holder = (ContactItemHolder) groupView.getTag();
                CybezoRedirector.gotoContactDetail(HomeContactsFragment.this, holder.contact);
            } else {
                //adpter里面会做选择的
                listAdapter.setSelect(groupView);
            }
            return true;
        }
    };
    public CustomRefreshLayout refreshLayout;
    public AssortView sideBar;

    public ExpandableListView expandableList;

    public View loadingView;

    /**
     * Shared with the background tasks, which assign it off the UI thread; it is also saved to and
     * restored from the instance state.
     */
    protected DataTypes.ContactsItemBundle contactsBundle;

    protected ContatsListAdapter listAdapter;

    /**
     * When true, child clicks toggle selection instead of opening the contact detail.
     */
    protected boolean selectionMode = false;

    protected View rootView;

    protected View footerView;

    /**
     * Filled from the cached user detail or from the network; the department header is built from
     * it.
     */
    UserDetail userDetail;

    private DepartmentAdapter departmentAdapter;

    private ListView departmentList;

    protected View headerView;

    /**
     * True between tapping the search icon and exitSearch; while it is set, updateActionBar leaves
     * the search action bar in place and the back key is consumed.
     */
    boolean searchActive = false;

    OnHomeListModeChangeListener modeChangeListener;

    /**
     * Used to post UI work after a delay or from the invite task's error callback.
     */
    protected Handler handler = new Handler();

    public void setModeChangeListener(OnHomeListModeChangeListener modeChangeListener) {
        this.modeChangeListener = modeChangeListener;
    }

    /**
     * Set to true once the network loader finishes, whatever its result, so a cache load that
     * completes later does not overwrite newer data; reset to false before each new cache load.
     */
    boolean dataLoaded = false;

    /**
     * Only View.GONE hides the search container; any other value shows it and sets a click
     * listener that leaves search mode while search is active.
     */
    private void updateSearchButton(int vis) {
        if (vis == View.GONE) {
            rootView.findViewById(R.id.home_contact_search).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.home_contact_search).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.home_contact_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchActive) {
                        exitSearch();
                    }
                }
            });
        }
    }

    final void exitSearch() {//点击搜索栏某一项或点击返回键或点击取消
        // The flag is cleared first because updateActionBar only rebuilds the home action bar when
        // search is not active.
        searchActive = false;
        updateActionBar();
        updateSearchButton(View.GONE);
        SystemHelper.HideKeyboard(rootView);
        FragmentManager fragmentManager = getChildFragmentManager();
        BaseFragment searchFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.home_contact_search);
        if (searchFragment != null) {
            // The commit only schedules the removal, so the lookup below can still return the
            // fragment, and its refresh listener is cleared there.
            fragmentManager.beginTransaction().remove(searchFragment).commit();
        }
        if (modeChangeListener != null)
            modeChangeListener.onModeChanged(false);
        ContactSearchFragment contactSearchFragment = getSearchFragment();
        if (contactSearchFragment != null)
            contactSearchFragment.setOnSearchListRefreshedListener((OnSearchListRefreshedListener) null);
    }

    /**
     * Returns a new list without every contact whose id equals the signed-in user's id, and
     * returns null for null input; for example, ids 5, 7 and 9 with the user's id 7 give 5 and 9,
     * and an empty list gives an empty list.
     */
    protected ArrayList<Contact> filterCurrentUser(ArrayList<Contact> contacts) {
        if (contacts == null) {
            return null;
        }
        UserInfo user = SettingProvider.getUserInfo(getActivity());
        ArrayList<Contact> result = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getId() != user.getId()) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * 通讯录返回列表顶部
     */
    @Override
    public void scrollToHeader() {
        if (expandableList != null) {
            if (headerView != null) {
                // With a header present, each call switches the target between 0 (the header) and
                // 1 (the first row after it): starting from 0, the first call scrolls to 1 and the
                // next to 0. Without a header the current value is used unchanged.
                scrollPosition = scrollPosition == 1 ? 0 : 1;
            }
            expandableList.smoothScrollToPositionFromTop(scrollPosition, 0, 150);
        }
    }

    /**
     * Fills the footer's count text from the contact_count format string; it does nothing before
     * createFooterView has built the footer.
     */
    protected void setContactCount(int count) {
        if (footerView != null) {
            TextView countView = (TextView) footerView.findViewById(R.id.contact_count);
            countView.setText(getString(R.string.contact_count, Integer.valueOf(count)));
        }
    }

    /**
     * Lists the header's departments, with the enterprise root marked by rootDepartment; rows are
     * built from the owning fragment's activity.
     */
    static class DepartmentAdapter extends BaseAdapter {
        private ArrayList<Department> departments = new ArrayList<>();

        Department rootDepartment;

        final HomeContactsFragment fragment;

        static class DepartItemHolder {
            final DepartmentAdapter adapter;
            private TextView nameView;
            private ImageView companyIcon;
            private ImageView departIcon;
            private TextView tagView;

            public DepartItemHolder(DepartmentAdapter adapter, View view) {
                this.adapter = adapter;
                if (view != null) {
                    nameView = (TextView) view.findViewById(R.id.depart_name);
                    companyIcon = (ImageView) view.findViewById(R.id.company_icon);

                    departIcon = (ImageView) view.findViewById(R.id.depart_icon);
                    tagView = (TextView) view.findViewById(R.id.depart_tag);
                }
            }

            public void bindDepartment(Department department) {
                if (department == null) {
                    return;
                }
                // A row matches the root when the names are equal; the root shows its plain name
                // with the company icon, and other departments show a path joined with "-" and
                // truncated in the middle so both ends stay visible. rootDepartment must be set
                // through setDepartments before any row is bound.
                if (department.getName().equals(adapter.rootDepartment.getName())) {
                    nameView.setText(department.getName());
                    nameView.setEllipsize(TextUtils.TruncateAt.END);
                    departIcon.setVisibility(View.GONE);
                    companyIcon.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.enterprise);
                } else {
                    nameView.setText(department.getPathByCondition(adapter.rootDepartment.getName(), false, true, "-"));
                    nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    departIcon.setVisibility(View.VISIBLE);
                    companyIcon.setVisibility(View.GONE);
                    tagView.setText(R.string.my_department);
                }
            }
        }

        DepartmentAdapter(HomeContactsFragment fragment) {
            this.fragment = fragment;
        }

        public Department getDepartment(int index) {
            return departments.get(index);
        }

        /**
         * The entries are copied into the adapter's own list, so a null or empty argument leaves
         * the adapter with no rows; the root is stored even then.
         */
        public void setDepartments(ArrayList<Department> departments, Department rootDepartment) {
            this.departments.clear();
            if (departments != null && departments.size() > 0) {
                this.departments.addAll(departments);
            }
            this.rootDepartment = rootDepartment;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int position) {
            return getDepartment(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are inflated without a parent, and the holder is created once per view and kept
            // in its tag so recycled views reuse it.
            if (convertView == null) {
                convertView = fragment.activity.getLayoutInflater().inflate(R.layout.contact_company_item, null);
            }

            DepartItemHolder holder;
            if (convertView.getTag() == null) {
                holder = new DepartItemHolder(this, convertView);
                convertView.setTag(holder);
            } else {
                holder = (DepartItemHolder) convertView.getTag();
            }
            holder.bindDepartment(getDepartment(position));

            return convertView;
        }
    }

    /**
     * Reads the contact list kept by LibraryService; GetContactListFormCache calls it on a
     * background thread, and subclasses may override it.
     */
    protected ArrayList<Contact> loadCachedContacts() {
        return LibraryService.getInstance(activity).getContacts();
    }

    /**
     * Shows the department header only when the user detail allows it. The header is inflated and
     * added to the list when it is not yet present, and later calls only refill its adapter and
     * height.
     */
    public void updateDepartmentHeader() {
        if (userDetail != null && userDetail.isDepartment_visible()) {
            if (headerView == null) {
                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_contact_header, null);
                departmentList = (ListView) headerView.findViewById(R.id.department_list);
                departmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The department is taken from the list's own adapter; a null entry gives
                        // id 0, which is passed on to the department screen.
                        Adapter adapter = parent.getAdapter();
                        Department department = (Department) adapter.getItem(position);
                        long did = 0;
                        if (department != null) {
                            did = department.getId();
                        }
                        CybezoRedirector.gotoDepartment(HomeContactsFragment.this, did, true);
                    }
                });

                // The header is attached to the contact list, so the department list scrolls along
                // with the contacts.
                expandableList.addHeaderView(headerView);
            }
            if (departmentAdapter == null) {
                departmentAdapter = new DepartmentAdapter(this);
                departmentList.setAdapter(departmentAdapter);
            }

            ArrayList<Department> sortedDepartments = new ArrayList<>();

            //删除当前公司
            if (userDetail.getDepartments() != null) {
                for (Department department : userDetail.getDepartments()) {
                    // Departments whose path equals the root department's name are dropped here,
                    // and the root is inserted at index 0 below, so the root appears once at the
                    // top.
                    if (!department.getPath().equals(userDetail.getRoot_department().getName())) {//根目录
                        sortedDepartments.add(department);
                    }
                }
            }


            sortedDepartments.add(0, userDetail.getRoot_department());
            departmentAdapter.setDepartments(sortedDepartments, userDetail.getRoot_department());


            int departSize = sortedDepartments.size();

            // The inner list is sized to hold every row at the fixed item height; with a 48 px
            // item height and three departments it becomes 144 px tall.
            int height = activity.getResources().getDimensionPixelOffset(R.dimen.home_contact_department_item_height);
            int measureHeight = height * departSize;


            ViewGroup.LayoutParams params = departmentList.getLayoutParams();
            // A header that has not been laid out yet has no layout params, so new full-width
            // params are created with the computed height.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measureHeight);
            } else {
                params.height = measureHeight;
            }
            departmentList.setLayoutParams(params);

        } else {

            // When departments are hidden the header is removed and released, so it is built and
            // added again when they become visible.
            if (headerView != null) {
                expandableList.removeHeaderView(headerView);
                headerView = null;
                departmentAdapter = null;
            }
        }
    }

    /**
     * Builds one side bar key per list group in group order, and uses "@" in place of the
     * localized group label; for example, groups A, B and that label give A, B, @.
     */
    protected void updateSideBarIndex() {//将边缘相关按钮设置
        if (expandableList != null && listAdapter != null) {
            String[] indexes = new String[listAdapter.getGroupCount()];
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                indexes[i] = listAdapter.getGroupString(i);
                if (indexes[i].equals(getString(R.string.group))) {
                    indexes[i] = "@";
                }
            }
            sideBar.updateAssortKey(indexes);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The search container starts hidden and is only shown when search begins.
        updateSearchButton(View.GONE);
        loadContacts();
    }

    /**
     * The adapter is created lazily because populateList needs it; the count comes from the
     * bundle's contacts list and falls back to 0 when the bundle or list is null.
     */
    protected void showContacts(DataTypes.ContactsItemBundle contactsItemBundle) {
        if (listAdapter == null) {
            listAdapter = new ContatsListAdapter(getActivity(), R.layout.contact_item_home_contact);
        }
        populateList(contactsItemBundle);
        if (contactsItemBundle != null && contactsItemBundle.contacts != null) {
            setContactCount(contactsItemBundle.contacts.size());
        } else {
            setContactCount(0);
        }
        loadingView.setVisibility(View.GONE);
        expandableList.setOnChildClickListener(childClickListener);
        // The department header is refreshed after each display, so changes to userDetail from
        // either loader reach the header.
        updateDepartmentHeader();
    }

    public OnActionIconClickListener getActionIconListener() {
        return actionIconListener;
    }

    private OnActionIconClickListener actionIconListener = new OnActionIconClickListener() {

        @Override
        public void onActionIconClick(ActionIconBeen icon, View view) {
            // Search shows the container, attaches or reuses the search fragment, tells the mode
            // listener, and swaps in a search action bar fed by the fragment's text watcher whose
            // cancel button calls exitSearch.
            if (icon.action == Action.search) {
                updateSearchButton(View.VISIBLE);
                ContactSearchFragment fragment = getOrCreateSearchFragment();
                searchActive = true;
                if (modeChangeListener != null) {
                    modeChangeListener.onModeChanged(searchActive);
                }
                ActionBarHelperNew.setupSearchActionBar((BaseActivity) getActivity(), getString(R.string.search), fragment.getTextWatcher(), new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitSearch();
                    }
                });
            } else if (icon.action == Action.invite) {
                // The anonymous subclass replaces the empty onPostExecute of
                // GetEnterpriseInviteLink: it closes the loading dialog and opens the invite
                // screen with the link that doInBackground saved, or does nothing when the link
                // was cleared.
                TaskBuilder.getInstance().start(new GetEnterpriseInviteLink(HomeContactsFragment.this) {
                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        CybezoDialogFactory.dismissLoading();
                        DataTypes.InviteLinkResponse response = SettingProvider.getInviteLink(getActivity());
                        if (response != null) {
                            CybezoRedirector.gotoInviteLink(getActivity(), response);
                        }
                    }
                }, new Bundle());
            }//选项中的增加和搜索
        }
    };

    public void populateList(DataTypes.ContactsItemBundle contactsItemBundle) {
        // The adapter content is replaced only for a bundle with items; a null or empty bundle
        // leaves the previous rows in place.
        if (contactsItemBundle != null && !contactsItemBundle.isEmpty()) {
            listAdapter.replaceResource(contactsItemBundle.getContactsList());
        }
        expandableList.setAdapter(listAdapter);
        int groupCount = listAdapter.getGroupCount();
        // Every group is expanded, since group clicks are consumed in onCreateView and groups
        // cannot be opened by the user.
        for (int i = 0; i < groupCount; i++) {
            expandableList.expandGroup(i);
        }
        sideBar.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortUP() {

            }

            ;

            @Override
            public void onTouchAssortListener(String str) {
                // The touched side bar key is looked up in the adapter's index map, and -1 means
                // no group has that key, so the list is not moved.
                int index = listAdapter.getAssort().getHashList().indexOfKey(str);
                if (index != -1) {
                    expandableList.setSelectedGroup(index);
                }
            }
        });
        expandableList.invalidate();
        updateSideBarIndex();
        expandableList.requestFocus();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void scrollListToTop() {
        super.scrollListToTop();
        if (expandableList != null) {
            expandableList.smoothScrollToPositionFromTop(0, 0, 150);
        }
    }

    /**
     * Returns true when the back press was used to leave search mode, and false so the caller can
     * handle it otherwise.
     */
    public boolean handleBackPress() {
        if (searchActive) {//搜索界面下监听返回键
            exitSearch();
            return true;
        }
        return false;
    }

    public ContactSearchFragment getSearchFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        return (ContactSearchFragment) fragmentManager.findFragmentById(R.id.home_contact_search);
    }

    /**
     * Reuses the fragment already in the search container or adds a new one there; the refresh
     * listener is set on each call and replaces any earlier one.
     */
    protected ContactSearchFragment getOrCreateSearchFragment() {
        ContactSearchFragment fragment = getSearchFragment();
        if (fragment == null) {
            fragment = new ContactSearchFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.home_contact_search, fragment).commit();
        }
        fragment.setOnSearchListRefreshedListener(new OnSearchListRefreshedListener() {
            @Override
            public void onSearchKeyChanged(String ss) {
                // An empty or null key hides the result list but leaves the search container
                // visible.
                if (ss == null || "".equals(ss)) {
                    getSearchFragment().setSearchListVisible(false);
                }
            }

            @Override
            public void onSearchListRefreshed(String key, int beanCount, boolean autoSearchRemote) {
                ContactSearchFragment contactSearchFragment = getSearchFragment();

                if (key == null || key.length() <= 0) {
                    contactSearchFragment.setSearchListVisible(false);
                } else {
                    // The container is shown again if it was hidden while results are arriving for
                    // a non-empty key.
                    if (!rootView.findViewById(R.id.home_contact_search).isShown()) {
                        updateSearchButton(View.VISIBLE);
                    }
                    contactSearchFragment.setSearchListVisible(true);
                }
            }
        });
        return fragment;

    }

    public void updateActionBar() {
        if (!searchActive) {
            // The invite icon is offered according to the signed-in user's can_invite flag.
            ActionBarHelperNew.setupHomeActionBar((BaseActivity) getActivity(), getString(R.string.Contacts), getActionIconListener(), SettingProvider.getUserInfo(getActivity()).isCan_invite());
        }
    }

    /**
     * Builds the footer that holds the contact count; onCreateView calls it before the footer is
     * added to the list.
     */
    protected void createFooterView() {
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_folder, null);
    }

    public void loadContacts() {
        // A bundle that already has contacts, such as one restored in onCreate, is shown without
        // loading; otherwise the cache and network tasks are queued in that order and dataLoaded
        // is reset so the cache result is not dropped.
        if (contactsBundle != null && contactsBundle.contacts != null && contactsBundle.contacts.size() > 0) {
            showContacts(contactsBundle);
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            dataLoaded = false;
            TaskBuilder.getInstance().enqueue(new GetContactListFormCache(this));//获取联系人列表
            TaskBuilder.getInstance().enqueue(new ContactsListLoader(this));//得到用户以及用户属于哪些部门
        }
    }

    @Override
    protected String getFragmentName() {
        return HomeContactsFragment.class.getSimpleName();
    }

    /**
     * A pull to refresh only reloads from the network; when the fragment has no activity the
     * refresh spinner is stopped at once.
     */
    protected void refreshContacts() {
        if (getActivity() != null) {
            TaskBuilder.getInstance().enqueue(new ContactsListLoader(this));//得到用户以及用户属于哪些部门
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }

    }

    /**
     * Fetches the contact list and the signed-in user's detail in the background, stores both on
     * the fragment, and then shows the list and writes it to the cache.
     */
    public static class ContactsListLoader extends BaseProcessable {
        final HomeContactsFragment fragment;

        protected ContactsListLoader(HomeContactsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object doInBackground(Bundle bundle) {
            Contact user = SettingProvider.getUserInfo(fragment.getActivity());
            DataTypes.ContactsItemBundle contactsItemBundle = NetworkManager.getInstance(fragment.getActivity()).getContacts(false, fragment);
            Boolean result;
            // A null contact result counts as failure; once contacts arrive the result is true
            // even when the user detail request returns nothing, in which case the previous
            // userDetail is kept.
            if (contactsItemBundle == null) {
                result = false;
            } else {
                fragment.contactsBundle = contactsItemBundle;
                fragment.contactsBundle.contacts = fragment.filterCurrentUser(fragment.contactsBundle.contacts);
                DataTypes.UserDetailBundle userDetailBundle = NetworkManager.getInstance(fragment.getActivity()).getUserDetail(user.getId(), fragment);//得到用户信息以及所在部门
                if (userDetailBundle != null && userDetailBundle.user != null) {
                    fragment.userDetail = userDetailBundle.user;
                    SettingProvider.saveUserDetail(fragment.activity, fragment.userDetail);
                }
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The flag is set before the result is checked, so a failed network load also makes
            // any later cache result be dropped.
            fragment.dataLoaded = true;
            if (result != null && (Boolean) result) {
                fragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the shared configuration flag once fresh contacts are displayed.
                        CybezoConfiguration.contactsNeedRefresh = false;
                        fragment.showContacts(fragment.contactsBundle);
                        if (fragment.contactsBundle != null) {
                            // The cache write is only started while the fragment is still
                            // attached.
                            if (fragment.isAdded()) {
                                if (fragment.saveCacheTask == null) {
                                    fragment.saveCacheTask = new SaveContactsToCache(fragment);
                                }
                                TaskBuilder.getInstance().start(fragment.saveCacheTask, null, false);
                            }
                        }
                    }
                });
            }
            // The refresh spinner is stopped whether or not the load succeeded.
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment.refreshLayout != null) {
                        fragment.refreshLayout.finishRefresh();
                    }
                }
            });
        }

    }

    static class GetContactListFormCache extends BaseProcessable {
        final HomeContactsFragment fragment;

        GetContactListFormCache(HomeContactsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object doInBackground(Bundle bundle) {
            // Both the cached contacts and a cached user detail are required; if either is missing
            // the result is false and nothing is shown.
            ArrayList<Contact> contacts = fragment.loadCachedContacts();
            UserInfo user = SettingProvider.getUserInfo(fragment.activity);
            fragment.userDetail = SettingProvider.getUserDetail(fragment.activity, user.getId());

            Boolean result;
            if (contacts != null && contacts.size() > 0 && fragment.userDetail != null) {
                fragment.contactsBundle = new DataTypes.ContactsItemBundle();
                fragment.contactsBundle.contacts = fragment.filterCurrentUser(contacts);
                // contacts_count keeps the size before the current user is filtered out, so 10
                // cached entries including the user give a list of 9 and a count of 10.
                fragment.contactsBundle.contacts_count = contacts.size();
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cache result is dropped when the activity is gone or finishing, when loading
            // failed, or when the network loader has already finished.
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || result == null
                    || !(Boolean) result || fragment.dataLoaded) {
                return;
            }
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.showContacts(fragment.contactsBundle);
                }
            });
        }

    }

    static class GetEnterpriseInviteLink extends BaseProcessable {
        final HomeContactsFragment fragment;


        GetEnterpriseInviteLink(HomeContactsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object doInBackground(Bundle bundle) {
            // The callback runs on the task's thread and posts any UI work to the fragment's
            // handler: a missing link opens the create-link screen, used-up seats show an error
            // box with the exception text, and any other error goes to the activity's handler.
            DataTypes.InviteLinkResponse response = NetworkManager.getInstance(fragment.getActivity()).getEnterpriseInviteLink(new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(final NetworkException exception) {
                    if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                        return false;
                    }
                    if (exception != null && exception.getExceptionType() == NetworkException.NetExcep.invite_link_not_exist) {
                        fragment.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CybezoRedirector.gotoCreateInviteLink(fragment.getActivity());
                            }
                        });
                    } else if (exception != null && exception.getExceptionType() == NetworkException.NetExcep.enterprise_seats_used_up) {
                        fragment.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MessageBoxFactory.createSimpleTips(fragment.getString(R.string.tips), fragment.getString(R.string.ok), MessageBoxFactory.ALERT_TYPE.ERROR, exception.getMessage(), null).show(fragment.getChildFragmentManager(), "enterprise_up");
                            }
                        });
                    } else
                        ((BaseActivity) fragment.getActivity()).handleException(exception);
                    // Every branch returns false after handling the error.
                    return false;
                }
            });
            // A link is saved for the caller's onPostExecute to read, and a null response clears
            // any stored link so an old one is not reused.
            if (response != null) {
                SettingProvider.saveInviteLink(fragment.getActivity(), response);
            } else {//删除
                SettingProvider.clearInviteLink(fragment.getActivity());
            }
            // Always returns true, even when the request failed.
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 25 with RESULT_OK is handled here.
        if (requestCode == 25 && resultCode == Activity.RESULT_OK) {
            final Contact contact = (Contact) data.getSerializableExtra("contact");
            if (contact != null) {
                // After 200 ms, and only if the fragment still has an activity, the returned
                // contact's visible row is refreshed and the contact is taken out of the bundle,
                // with the footer updated from the bundle's contacts_count.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            refreshContactView(contact);
                            if (contactsBundle != null) {
                                contactsBundle.removeContact(contact);
                                setContactCount(contactsBundle.contacts_count);
                            }
                        }
                    }
                }, 200);
            }
            // A changed contact triggers a reload from the cache; dataLoaded is reset first so
            // that result is not dropped as stale.
            if (data.hasExtra("contact_changed")) {
                dataLoaded = false;
                TaskBuilder.getInstance().enqueue(new GetContactListFormCache(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys match onSaveInstanceState; a restored non-empty bundle lets loadContacts show
        // the list without queuing any loads.
        if (savedInstanceState != null) {
            contactsBundle = (DataTypes.ContactsItemBundle) savedInstanceState.getSerializable("ContactsList");
            userDetail = (UserDetail) savedInstanceState.getSerializable("user_detail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contactslist, null);
        refreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContacts();
            }
        });
        createFooterView();
        expandableList = (ExpandableListView) rootView.findViewById(R.id.listView);
        // Group header clicks are consumed, so the groups that populateList expands stay expanded.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        sideBar = (AssortView) rootView.findViewById(R.id.sideBar);
        loadingView = rootView.findViewById(R.id.loading);
        // The loading view stays visible until showContacts or populateList hides it.
        loadingView.setVisibility(View.VISIBLE);
        // The footer is attached here, before populateList sets the adapter on the list.
        expandableList.addFooterView(footerView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle and user detail are saved so a recreated fragment can show them before any
        // load runs.
        outState.putSerializable("ContactsList", contactsBundle);
        outState.putSerializable("user_detail", userDetail);
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes the current contact list to local storage with saveContacts and then replaceContacts.
     * It does nothing once the fragment is detached or has no bundle.
     */
    public static class SaveContactsToCache extends BaseProcessable {

        final HomeContactsFragment fragment;

        protected SaveContactsToCache(HomeContactsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object doInBackground(Bundle bundle) {
            // The same list is passed to saveContacts and then to replaceContacts; with no
            // activity or no bundle nothing is written, and the task still returns true.
            if (fragment.getActivity() != null && fragment.contactsBundle != null) {
                LibraryService.getInstance(fragment.getActivity()).saveContacts(fragment.contactsBundle.contacts);
                LibraryService.getInstance(fragment.getActivity()).replaceContacts(fragment.contactsBundle.contacts);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
        }
    }

    /**
     * Updates the contact's row in place, when it is on screen, without rebuilding the list.
     */
    public void refreshContactView(Contact contact) {
        // Only rows currently on screen are checked, matched with Contact.equals against each
        // holder's contact; rows that are off screen are left alone.
        if (listAdapter != null) {
            for (int i = 0; i < expandableList.getChildCount(); i++) {
                View view = expandableList.getChildAt(i);
                if (view.getTag() instanceof ContactItemHolder && contact.equals(((ContactItemHolder) view.getTag()).contact)) {
                    listAdapter.updateItemView(view, contact);
                }
            }
        }
    }

    /**
     * Changed only by scrollToHeader, which switches it between 0 and 1 while a header is present.
     */
    private int scrollPosition = 0;//回到列表首位时交替使用的滚动位置


}
