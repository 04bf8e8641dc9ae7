/*
 * Hosts a contact picker of up to three pages (members, departments, groups) in a ViewPager kept
 * in step with a TabLayout. The pages and their order come from the "showList" string array extra,
 * or default to all three. The adapter creates each page's fragment, and later lookups find it
 * again through the pager's fragment tag. Fragment callbacks relabel the tabs with selection
 * counts and toggle the action bar's select action, and the search bar filters whichever page is
 * current. Confirming writes the selected contacts, groups and departments into the launching
 * Intent and finishes with RESULT_OK; the static getSelectedUsers merges them back on the caller's
 * side.
 */
package com.cybezo.contacts.addcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.contacts.addcontact.fragment.DepartmentListFragment;
import com.cybezo.contacts.addcontact.fragment.GroupListFragment;
import com.cybezo.contacts.addcontact.fragment.MemberListFragment;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;
import com.cybezo.contacts.addcontact.listener.OnPageListLoadSuccess;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.contacts.addcontact.listener.PageListFilterable;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.Group;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;
import com.cybezo.search.OnSearchTextChangeListener;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.CybezoFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 通讯录主界面，由成员、部门、群组三个表单构成
 */
public class AddContactsActivityNew extends BaseActivity implements TabLayout.OnTabSelectedListener {
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    /**
     * Page keys in pager order: "containMember", "containDepartment", and any other value is
     * treated as a group page. Every position lookup and the adapter's page count index this
     * array, so loadShowList must fill it first.
     */
    protected String[] showList = null;
    protected View contentView;
    protected TabLayout.Tab memberTab;
    protected TabLayout.Tab departmentTab;
    protected TabLayout.Tab groupTab;
    /**
     * These listener objects are built once with the activity and shared by the action bar and
     * every fragment created by the factory methods below.
     */
    private OnActionIconClickListener actionIconClickListener = new ActionIconClickListener(this);
    /**
     * Left package-visible so ActionIconClickListener can hand it to the search bar.
     */
    OnSearchTextChangeListener searchTextChangeListener = new SearchTextChangeListener(this);
    protected OnRequestSearchContentListener searchContentListener = new SearchContentListener(this);

    /**
     * Unpacks a result Intent produced by finishWithSelection. Groups are added first, then
     * contacts, then departments, so 2 groups and 3 contacts give a 5-element list with the groups
     * at indexes 0–1. An extra that is absent or holds null is skipped, and all three element
     * types are added into one ArrayList<User>.
     */
    public static ArrayList<User> getSelectedUsers(Context context, Intent dataIntent) {
        ArrayList<User> finalUsers = new ArrayList<User>();
//选择的用户
        if (dataIntent.hasExtra("Select_GroupsList")) {
            @SuppressWarnings("unchecked")
            ArrayList<Group> selectedGroups = (ArrayList<Group>) dataIntent
                    .getSerializableExtra("Select_GroupsList");
            if (selectedGroups != null) {
                finalUsers.addAll(selectedGroups);
            }
        }
        if (dataIntent.hasExtra("Select_ContactsList")) {
            @SuppressWarnings("unchecked")
            ArrayList<Contact> selectedContacts = (ArrayList<Contact>) dataIntent
                    .getSerializableExtra("Select_ContactsList");
            if (selectedContacts != null) {
                finalUsers.addAll(selectedContacts);
            }
        }

        if (dataIntent.hasExtra("Select_DepartmentsList")) {
            @SuppressWarnings("unchecked")
            ArrayList<Department> selectedDepartments = (ArrayList<Department>) dataIntent
                    .getSerializableExtra("Select_DepartmentsList");
            if (selectedDepartments != null) {
                finalUsers.addAll(selectedDepartments);
            }
        }
        return finalUsers;
    }

    /**
     * Moves the pager, then rebuilds the title bar for the new page (the same call that leaves
     * search mode in onBackPressed), then shows that page's user guide.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        initActionBar();
        refreshPage(tab.getPosition());
    }

    /**
     * The search action is hidden when the title starts with the department label, because the
     * department fragment is never given a search-content listener. The select action's visibility
     * is then recomputed from the current selection count.
     */
    protected void setupActionBar(String rightIconTag, String title, View.OnClickListener backClick, OnActionIconClickListener actionIconClickListener) {
        ActionBarHelperNew.showTitleBar(this, rightIconTag, backClick, actionIconClickListener);
        ActionBarHelperNew.setActionVisible(this, Action.search, !title.startsWith(getString(R.string.department)));
        updateSelectButton();
    }

    protected void updateSelectAction(boolean visible) {
        ActionBarHelperNew.setActionVisible(this, Action.select, visible);

    }

    /**
     * Finds a page by the tag that CybezoFragmentPagerAdapter.makeFragmentName builds from the
     * pager id and position. findFragmentByTag returns null until the adapter has added that page.
     */
    public BaseFragment getFragmentAt(int pos) {
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                CybezoFragmentPagerAdapter.makeFragmentName(viewPager.getId(), pos));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Only member and department pages have a user guide; a group page does nothing here.
     */
    protected void refreshPage(int i) {
        if ("containDepartment".equals(showList[i])) {
            ((DepartmentListFragment) getDepartmentFragment()).showUserGuide();
        } else if ("containMember".equals(showList[i])) {
            getMemberFragment().showUserGuide();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Any finger lift anywhere hides the soft keyboard first, and the event is still dispatched
     * normally afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && contentView != null) {
            SystemHelper.hideSoftInput(contentView);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Counting waits for the pager, because the selection getters locate fragments through
     * viewPager's id.
     */
    protected void updateSelectButton() {
        int checkedItems = 0;
        if (viewPager != null) {
            checkedItems = getSelectedCount();
        }
        ActionBarHelperNew.setActionVisible(this, Action.select, checkedItems > 0);

    }

    @Override
    public String getPageTag() {
        return AddContactsActivityNew.class.toString();
    }

    /**
     * Called on tab change, on back press during search, and when search is closed. Rebuilding the
     * title bar this way also replaces the search bar.
     */
    @Override
    public boolean initActionBar() {
        String title = null;

        // With several pages the title is the visible tab text, which may already carry a count
        // such as the member label followed by "(2)". The prefix checks below still classify that
        // text correctly.
        if (tabLayout != null && tabLayout.isShown() && viewPager != null) {
            title = tabLayout.getTabAt(viewPager.getCurrentItem()).getText().toString();
        } else {
            // With a single page the tab strip is GONE, so control lands here. showList is loaded
            // first so the fallback switch can index it.
            if (showList == null) {
                loadShowList();
            }
        }

        if (TextUtils.isEmpty(title)) {
            // Without a pager the first page key decides the title.
            int currentItem = viewPager != null ? viewPager.getCurrentItem() : 0;
            switch (showList[currentItem]) {
                case "containDepartment":
                    title = getString(R.string.select_department);
                    break;
                case "containGroup":
                    title = getString(R.string.select_group);
                    break;
                default:
                    title = getString(R.string.select_member);
                    break;
            }
        }

        // Picks the right-icon tag from the title's prefix: department label → select_department,
        // group label → select_group, anything else → select_member. For example, a tab reading
        // the group label plus "(3)" yields select_group.
        setupActionBar(title.startsWith(getString(R.string.department)) ? getString(R.string.select_department) : (title.startsWith(getString(R.string.group)) ? getString(R.string.select_group) : getString(R.string.select_member)), title, new BackClickListener(this), actionIconClickListener);
        SystemHelper.hideSoftInput(contentView);
        return true;
    }

    protected void confirmSelect() {
        finishWithSelection();
    }

    /**
     * An Intent without the extra (or a missing Intent) gets all three pages in the order member,
     * department, group.
     */
    protected void loadShowList() {
        Intent intent = getIntent();
        if (intent != null) {
            showList = intent.getStringArrayExtra("showList");
        }
        if (showList == null) {
            showList = new String[]{"containMember", "containDepartment", "containGroup"};
        }
    }

    /**
     * One tab is added per showList entry in the same order as the adapter's pages, so tab
     * position always equals pager position. Unknown keys become group tabs, matching
     * ContactSwitcherAdapter. A single-entry list hides the strip instead.
     */
    protected void setupTabs() {
        loadShowList();
        if (showList.length == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {


            for (String strShow : showList) {
                if ("containMember".equals(strShow)) {
                    memberTab = tabLayout.newTab().setText(getString(R.string.member));
                    tabLayout.addTab(memberTab);
                } else if ("containDepartment".equals(strShow)) {
                    departmentTab = tabLayout.newTab().setText(getString(R.string.department));
                    tabLayout.addTab(departmentTab);
                } else {
                    groupTab = tabLayout.newTab().setText(getString(R.string.group));
                    tabLayout.addTab(groupTab);
                }
            }

        }
    }

    /**
     * we use this method to obtain how many object checked in all the list , so
     * that is selected count
     *
     * @return selected count, the user , group and department added together!
     */
    protected int getSelectedCount() {
        int selectedCount = 0;
        // The three getters iterate showList, so before it is loaded the count stays 0.
        if (showList != null) {
            ArrayList<Contact> selectedUsers = getSelectedContacts();
            ArrayList<Group> selectedGroups = getSelectedGroups();
            ArrayList<Department> selectedDepartments = getSelectedDepartments();
            // A page not yet created returns null and counts as zero; for example, 2 contacts,
            // null groups and 1 department give 3.
            selectedCount = (selectedUsers != null ? selectedUsers.size() : 0)
                    + (selectedGroups != null ? selectedGroups.size() : 0)
                    + (selectedDepartments != null ? selectedDepartments.size() : 0);
        }
        return selectedCount;
    }

    protected void finishWithSelection() {
        // The launching Intent is reused, so any extras the caller passed in (such as showList)
        // come back alongside the three selection lists. A list is null when its page is absent.
        Intent dataIntent = getIntent();
        dataIntent.putExtra("Select_ContactsList", getSelectedContacts());
        dataIntent.putExtra("Select_GroupsList", getSelectedGroups());
        dataIntent.putExtra("Select_DepartmentsList", getSelectedDepartments());
        setResult(RESULT_OK, dataIntent);
        supportFinishAfterTransition();

    }

    protected boolean hasSelection() {
        return getSelectedCount() > 0;
    }

    @Override
    public void onBackPressed() {
        // The first back press while searching only restores the title bar; the next one leaves
        // the activity.
        if (ActionBarHelperNew.isSearchShown(this)) {
            initActionBar();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_addcontact);
        contentView = findViewById(R.id.mulitContent);
        tabLayout = (TabLayout) findViewById(R.id.meteriatab);
        // 构建多个表单的viewpager
        viewPager = (ViewPager) findViewById(R.id.contactswitcher);
        // A limit of 3 keeps all (at most three) pages alive, so getFragmentAt can find each one
        // and selections persist while swiping between pages.
        viewPager.setOffscreenPageLimit(3);
        // Must run before the adapter is attached, because getCount reads showList.
        setupTabs();
        ContactSwitcherAdapter adapter = new ContactSwitcherAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Swipes update the selected tab, and tab clicks move the pager through onTabSelected.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
    }

    protected MemberListFragment getMemberFragment() {
        // Stays -1 when showList has no member entry and is passed to getFragmentAt as is; with
        // duplicate keys the last match wins.
        int position = -1;
        for (int i = 0; i < showList.length; i++) {
            if ("containMember".equals(showList[i])) {
                position = i;
            }
        }
        return (MemberListFragment) getFragmentAt(position);
    }

    public ArrayList<Contact> getSelectedContacts() {
        MemberListFragment fragment = getMemberFragment();
        // Null when the member page does not exist or has not been created yet.
        return fragment != null ? fragment.getSelectedContacts() : null;
    }

    public ArrayList<Group> getSelectedGroups() {
        // Same last-match index search as getMemberFragment, here for the "containGroup" key.
        int position = -1;
        for (int i = 0; i < showList.length; i++) {
            if ("containGroup".equals(showList[i])) {
                position = i;
            }
        }
        GroupListFragment fragment = (GroupListFragment) getFragmentAt(position);
        return fragment != null ? fragment.getSelectedGroups() : null;
    }

    protected BaseFragment getDepartmentFragment() {
        int position = -1;
        for (int i = 0; i < showList.length; i++) {
            if ("containDepartment".equals(showList[i])) {
                position = i;
            }
        }
        return getFragmentAt(position);
    }

    public ArrayList<Department> getSelectedDepartments() {
        DepartmentListFragment fragment = (DepartmentListFragment) getDepartmentFragment();
        return fragment != null ? fragment.getSelectedDepartments() : null;
    }

    public BaseFragment getCurrentFragment() {
        // Returns null when the pager is missing or not shown, so search text is then not
        // forwarded anywhere.
        return viewPager != null && viewPager.isShown() ? getFragmentAt(viewPager.getCurrentItem()) : null;
    }

    protected Fragment createMemberFragment() {
        // The member page both reads the search text and reports selection and load results back
        // to this activity.
        MemberListFragment fragment = new MemberListFragment();
        fragment.setOnRequestSearchContentListener(searchContentListener);
        fragment.setOnPageItemSelectedStateChangedListener(new MemberSelectedStateListener(this));
        fragment.setOnPageListLoadSuccess(new MemberLoadSuccessListener(this));
        return fragment;
    }

    protected Fragment createDepartmentFragment() {
        // The department page gets no search-content listener, which matches the search action
        // being hidden for it.
        DepartmentListFragment f = new DepartmentListFragment();
        f.setOnPageItemSelectedStateChangedListener(new DepartmentSelectedStateListener(this));
        f.setOnPageListLoadSuccess(new DepartmentLoadSuccessListener(this));
        return f;
    }


    protected Fragment createGroupFragment() {
        // The group page has no load-success listener, so it never triggers a user guide.
        GroupListFragment fragment = new GroupListFragment();
        fragment.setOnRequestSearchContentListener(searchContentListener);
        fragment.setOnPageItemSelectedStateChangedListener(new GroupSelectedStateListener(this));
        return fragment;
    }

    /**
     * Routes action bar icons: select confirms and finishes, and search opens the search bar.
     * Closing the search bar rebuilds the title bar through SearchCloseClickListener.
     */
    class ActionIconClickListener implements OnActionIconClickListener {
        final AddContactsActivityNew activity;

        @Override
        public void onActionIconClick(ActionIconBeen actionIconBeen) {
            if (actionIconBeen.action == Action.select) {
                activity.confirmSelect();
            } else if (actionIconBeen.action == Action.search) {
                ActionBarHelperNew.showSearchBar(activity, activity.getString(R.string.Contacts), ((AddContactsActivityNew) activity).searchTextChangeListener, new SearchCloseClickListener(this), null, null);
            }
        }

        ActionIconClickListener(AddContactsActivityNew addContactsActivityNew) {
            this.activity = addContactsActivityNew;
        }

        class SearchCloseClickListener
                implements View.OnClickListener {
            final ActionIconClickListener iconClickListener;

            @Override
            public void onClick(View view) {
                this.iconClickListener.activity.initActionBar();
            }

            SearchCloseClickListener(ActionIconClickListener iconClickListener) {
                this.iconClickListener = iconClickListener;
            }
        }
    }

    /**
     * Forwards each search text change to the current page. That page must implement
     * PageListFilterable. Always reports the change as handled.
     */
    class SearchTextChangeListener implements OnSearchTextChangeListener {
        final AddContactsActivityNew activity;

        @Override
        public boolean onSearchTextChange(String s) {
            BaseFragment fragment = activity.getCurrentFragment();
            if (fragment != null) {
                ((PageListFilterable) fragment).filter(s);
            }
            return true;
        }

        SearchTextChangeListener(AddContactsActivityNew addContactsActivityNew) {
            this.activity = addContactsActivityNew;
        }
    }

    class BackClickListener implements View.OnClickListener {
        final AddContactsActivityNew activity;

        BackClickListener(AddContactsActivityNew addContactsActivityNew) {
            this.activity = addContactsActivityNew;
        }

        @Override
        public void onClick(View view) {
            this.activity.onBackPressed();
        }
    }

    /**
     * Lets fragments pull the live search text. A fragment can also show or hide the select action
     * directly from its own flag, bypassing the overall count.
     */
    class SearchContentListener implements OnRequestSearchContentListener {
        final AddContactsActivityNew activity;

        @Override
        public String getSearchContent() {
            return ActionBarHelperNew.getSearchText(activity);
        }

        @Override
        public void onSelectStateChanged(boolean isSingleSelected) {
            activity.updateSelectAction(isSingleSelected);
        }

        SearchContentListener(AddContactsActivityNew addContactsActivityNew) {
            this.activity = addContactsActivityNew;
        }
    }

    class MemberSelectedStateListener implements OnPageItemSelectedStateChangedListener {
        final AddContactsActivityNew activity;

        @Override
        public void onItemSelectedStateChanged(int selectedItemCount, boolean state) {
            if (activity.memberTab != null) {
                activity.memberTab.setText(selectedItemCount > 0 ?
                        activity.getString(R.string.member) + activity.getString(R.string.bracket_start) + selectedItemCount
                                + activity.getString(R.string.bracket_end) :
                        activity.getString(R.string.member));
            }
            activity.updateSelectButton();
        }

        MemberSelectedStateListener(AddContactsActivityNew addContactsActivityNew) {
            this.activity = addContactsActivityNew;
        }
    }

    class MemberLoadSuccessListener implements OnPageListLoadSuccess {
        final AddContactsActivityNew activity;

        @Override
        public void onLoadSuccess(boolean isDataExist) {
            if (!isDataExist && activity.getMemberFragment() != null) {
                activity.refreshPage(activity.viewPager.getCurrentItem());
            }
        }

        MemberLoadSuccessListener(AddContactsActivityNew addContactsActivityNew) {
            this.activity = addContactsActivityNew;
        }
    }

    class DepartmentSelectedStateListener implements OnPageItemSelectedStateChangedListener {
        final AddContactsActivityNew activity;

        @Override
        public void onItemSelectedStateChanged(int selectedItemCount, boolean isChange) {
            if (activity.departmentTab != null) {
                activity.departmentTab.setText(selectedItemCount > 0 ?
                        activity.getString(R.string.department) + activity.getString(R.string.bracket_start) + selectedItemCount
                                + activity.getString(R.string.bracket_end) :
                        activity.getString(R.string.department));
            }
            activity.updateSelectButton();
        }

        DepartmentSelectedStateListener(AddContactsActivityNew addContactsActivityNew) {
            this.activity = addContactsActivityNew;
        }
    }

    class DepartmentLoadSuccessListener implements OnPageListLoadSuccess {
        final AddContactsActivityNew activity;

        @Override
        public void onLoadSuccess(boolean isDataExist) {
            // The guide is shown only if the department page is the one currently visible, so an
            // off-screen page finishing its load stays quiet.
            if (!isDataExist && "containDepartment".equals(activity.showList[activity.viewPager.getCurrentItem()])) {
                DepartmentListFragment f = ((DepartmentListFragment) activity.getDepartmentFragment());
                if (f != null) {
                    f.showUserGuide();
                }
            }
        }

        DepartmentLoadSuccessListener(AddContactsActivityNew addContactsActivityNew) {
            this.activity = addContactsActivityNew;
        }
    }

    class GroupSelectedStateListener implements OnPageItemSelectedStateChangedListener {
        final AddContactsActivityNew activity;

        GroupSelectedStateListener(AddContactsActivityNew addContactsActivityNew) {
            this.activity = addContactsActivityNew;
        }

        @Override
        public void onItemSelectedStateChanged(int selectedItemCount, boolean state) {
            if (activity.groupTab != null) {
                // The second plus before selectedItemCount is unary and leaves the int unchanged,
                // so the label matches the other tabs' format.
                activity.groupTab.setText(selectedItemCount > 0 ?
                        activity.getString(R.string.group) + activity.getString(R.string.bracket_start) + +selectedItemCount
                                + activity.getString(R.string.bracket_end) :
                        activity.getString(R.string.group));
            }
            activity.updateSelectButton();
        }
    }

    public class ContactSwitcherAdapter extends CybezoFragmentPagerAdapter {
        final AddContactsActivityNew activity;

        public ContactSwitcherAdapter(AddContactsActivityNew activity, FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            this.activity = activity;
        }

        @Override
        public Fragment createFragment(int i) {
            if ("containMember".equals(this.activity.showList[i])) {
                return activity.createMemberFragment();
            }
            if ("containDepartment".equals(this.activity.showList[i])) {
                return activity.createDepartmentFragment();
            }
            return activity.createGroupFragment();
        }

        @Override
        public int getCount() {
            return this.activity.showList.length;
        }
    }
}
