/*
 * Shows departments as an expandable tree whose children are fetched on demand, with checkboxes
 * backed by the fragment's selectedDepartments list. loadChildren fetches a department by id
 * through ContactOperatorHelper, with id 0 used for the root load. It passes the result to
 * showDepartment, which either replaces the whole tree or opens the tapped node. The static
 * adapter and its holder reach back into the fragment for disabled ids, the selection and the
 * listener. Each selection change or shown result is reported to OnSelectedListUpdate, and the
 * shown department and selection are saved and restored across recreation.
 */
package com.cybezo.contacts.addcontact.department;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.common.Blankpage;
import com.cybezo.common.UserGuide;
import com.cybezo.contacts.DepartmentItem;
import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkException;
import com.cybezo.search.Interface.OnSelectedListUpdate;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.widget.treelist.view.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DepartmentTreeListFragment extends BaseFragment {
    private FrameLayout emptyPage;
    private FrameLayout container;
    private RecyclerView recyclerView;
    /**
     * Last department passed to showDepartment, root or sub-department; it is saved in
     * onSaveInstanceState and checked by showUserGuide.
     */
    private Department department;
    protected View loadingView;
    protected OnSelectedListUpdate selectedListUpdate;
    /**
     * Kept in a field so the tip dialog's own OK listener can dismiss it.
     */
    BaseMessageBox messageBox;
    /**
     * Shared with the adapter, which adds and removes entries as checkboxes change; it is replaced
     * as a whole from the intent or from saved state.
     */
    ArrayList<Department> selectedDepartments = new ArrayList<>();
    /**
     * Ids whose rows are shown checked and locked; null when the intent carries none.
     */
    protected ArrayList<Long> disabledIds = null;

    @Override
    protected String getFragmentTag() {
        return DepartmentTreeListFragment.class.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fresh start: take the caller's preselection and load the root (id 0) with the
        // full-screen spinner. After recreation, restore the last shown root and selection
        // instead of reloading; if a sub-department or nothing was shown last, the root is reloaded.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.hasExtra("Select_DepartmentsList")) {
                selectedDepartments = (ArrayList<Department>) intent.getSerializableExtra("Select_DepartmentsList");
            }
            loadChildren(0, null);
        } else {
            department = (Department) savedInstanceState.getSerializable("department_info");
            selectedDepartments = (ArrayList<Department>) savedInstanceState.getSerializable("Select_DepartmentsList");
            if (department != null && department.isRoot()) {
                showDepartment(department);
            } else {
                loadChildren(0, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("dissableed_contact_list")) {
            disabledIds = (ArrayList<Long>) intent.getSerializableExtra("dissableed_contact_list");
        }

    }

    /**
     * Created in onCreateView; loadChildren, showDepartment and the row holders all reach the tree
     * through this field.
     */
    DepartmentTreeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.departmentlist, null);
        this.container = (FrameLayout) view.findViewById(R.id.container);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        // mActivity comes from BaseFragment and serves as the context for the layout manager and
        // for every row view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DepartmentTreeAdapter(this, mActivity);
        recyclerView.setAdapter(adapter);
        emptyPage = (FrameLayout) view.findViewById(R.id.emptypage);
        loadingView = view.findViewById(R.id.loading);
        return view;
    }


    /**
     * Static, so it holds no implicit fragment reference; the fragment is passed in and used for
     * disabled ids, selection and child loading.
     */
    static class DepartmentTreeAdapter extends TreeListViewAdapter<Department> {

        final DepartmentTreeListFragment fragment;

        public DepartmentTreeAdapter(DepartmentTreeListFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        /**
         * Linear scan; a null or empty disabledIds means nothing is disabled. For example, with
         * disabledIds [3, 7], id 7 is disabled and id 5 is not.
         */
        private boolean isDisabled(long id) {
            if (fragment.disabledIds == null || fragment.disabledIds.size() <= 0) {
                return false;
            }
            for (long j : fragment.disabledIds) {
                if (j == id) return true;
            }
            return false;
        }

        /**
         * Finds the department among the loaded items and removes it from the tree; an id that is
         * not among them changes nothing. It is used once the server reports that department as
         * missing.
         */
        public void expandDepartment(long id) {
            Department department = findDepartment(id);
            if (department != null) removeItem(department);
        }

        public Department findDepartment(long id) {
            // Searches the items of the fragment's adapter, which is this same instance, and
            // returns the first match by id, or null.
            List<Department> list = fragment.adapter.getItems();
            for (int i = 0; i < list.size(); i++) {
                Department item = list.get(i);
                if (item.getId() == id) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final DepartmentItemHolder departmentItemHolder = (DepartmentItemHolder) holder;
            final Department department = getItem(position);
            departmentItemHolder.bindDepartment(department);
        }

        /**
         * Every row uses the same DepartmentItem view, so viewType is ignored.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DepartmentItem sampleViewItem = new DepartmentItem(fragment.mActivity);
            return new DepartmentItemHolder(this, sampleViewItem);
        }

        static class DepartmentItemHolder extends RecyclerView.ViewHolder {
            public DepartmentItemHolder(DepartmentTreeAdapter adapter, DepartmentItem view) {
                super(view);
                this.owner = adapter;
                departmentItem = view;
            }

            public void bindDepartment(final Department department) {
                // The depth from getLevel is passed to the row together with the has-children
                // flag.
                int level = owner.getLevel(department);
                AppDebug.d(owner.fragment.getFragmentTag(), "=====================>>>>>>>>>>>>>>>> update " + level + " department " + department.getName());
                departmentItem.setDepartmentInfo(department.getName(), department.getUser_count(), department.has_children_departments(), level);
                departmentItem.setExpanded(owner.isExpanded(department));

                // Checkbox and name-click behaviour are set again on every bind, because holders
                // are recycled across departments.
                owner.bindItem(departmentItem, department);

                // Only rows with children react to taps. An expanded row collapses locally, while
                // a collapsed one fetches its children from the server again, using this row's own
                // loading indicator instead of the full-screen spinner.
                if (department.has_children_departments()) {
                    departmentItem.setClickable(true);
                    departmentItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (department != null) {
                                if (owner.fragment.adapter.isExpanded(department)) {
                                    owner.fragment.adapter.collapseItem(department);
                                } else {
                                    owner.fragment.loadChildren(department.getId(), departmentItem);
                                }
                            }
                        }
                    });
                } else {
                    // Rows without children are made non-clickable; a listener set earlier on a
                    // recycled row is not removed.
                    departmentItem.setClickable(false);
                }
            }

            final DepartmentTreeAdapter owner;
            public DepartmentItem departmentItem;
        }

        /**
         * Disabled ids take precedence over the selection: such rows show checked, cannot be
         * changed and get no new checkbox listener. Other rows show whether the department equals
         * an entry of selectedDepartments.
         */
        protected void bindItem(final DepartmentItem item, final Department department) {
            item.setOnGroupNameClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CybezoRedirector.gotoDepartment(view.getContext(), department.getId(), false);
                }
            });
            if (isDisabled(department.getId())) {
                item.setChecked(true);
                item.setCheckboxEnable(false);
            } else {
                item.setCheckboxEnable(true);
                item.setChecked(fragment.isSelected(department));
                item.setCheckBoxClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the box, mirrors the change into the shared selection list and
                        // reports the whole list. For example, with two departments selected,
                        // checking a third reports three entries.
                        item.setChecked(!item.isChecked());
                        if (item.isChecked()) {
                            fragment.selectedDepartments.add(department);
                        } else {
                            fragment.selectedDepartments.remove(department);
                        }
                        if (fragment.selectedListUpdate != null) {
                            fragment.selectedListUpdate.onSelectedListUpdate(fragment.selectedDepartments);
                        }
                    }
                });
            }
        }
    }


    /**
     * A null department, which comes only from a root load, blanks the page and clears the
     * selection. A root replaces all tree data, and any other department opens under its existing
     * node with its fetched children. Every path reports the selection and hides the full-screen
     * spinner.
     */
    final void showDepartment(Department department) {
        this.department = department;
        if (department == null) {
            showEmptyPage();
            if (selectedDepartments != null) {
                selectedDepartments.clear();
            }
        } else {
            if (department.isRoot()) {
                adapter.setData(department, department.getChildren());
            } else {
                adapter.toggleItem(department, department.getChildren());
            }
            showList();
            showUserGuide();
        }
        if (selectedListUpdate != null) {
            selectedListUpdate.onSelectedListUpdate(selectedDepartments);
        }
        loadingView.setVisibility(View.GONE);
    }

    protected void showEmptyPage() {
        // Built once while visible, with the tree container hidden in its place.
        if (!emptyPage.isShown()) {
            Blankpage.show(getActivity(), emptyPage, getString(R.string.current_list_empty), R.drawable.idon_blank_department);
            emptyPage.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }
    }

    protected void showList() {
        emptyPage.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * A null item means a top-level load with the full-screen spinner; otherwise the tapped row
     * shows its own loading state until the response or failure clears it. Callbacks post their UI
     * work with runOnUiThread and skip it when the activity is gone or finishing.
     */
    protected void loadChildren(final long id, final DepartmentItem item) {
        if (item == null) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            item.setIsLoading(true);
        }
        ContactOperatorHelper.fetchDepartment(getActivity(), id, new ContactOperatorHelper.OperatorCallBack<Department>() {
            @Override
            public void onFailure(NetworkException e) {
                // A department that no longer exists gets a tip dialog, whose OK removes that node
                // from the tree through expandDepartment.
                if (e != null && e.getExceptionType() == NetworkException.NetExcep.department_not_found) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageBox = MessageBoxFactory.createSimpleTips(null, getString(R.string.ok), getString(R.string.department_not_exist), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        adapter.expandDepartment(id);
                                        if (messageBox != null) messageBox.dismiss();
                                    }
                                });
                                messageBox.show(getActivity().getSupportFragmentManager(), "confirm");
                                loadingView.setVisibility(View.GONE);
                                if (item != null) {
                                    item.setIsLoading(false);
                                }
                            }
                        });
                    }
                } else {
                    // Other failures go to the shared handler; the loading indicators are then
                    // reset on the UI thread.
                    handleException(e);
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                if (item != null) {
                                    item.setIsLoading(false);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public boolean onSuccess(final Department department) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For a row load, a null result is ignored apart from stopping the
                            // row's spinner, so tapping a row whose fetch returns null leaves the
                            // tree as it was. For a root load (item null), even a null result is
                            // shown, which brings up the blank page.
                            if (department != null || item == null) {
                                showDepartment(department);
                            }
                            if (item != null) {
                                item.setIsLoading(false);
                            }
                        }
                    });
                }
                return true;
            }
        });
    }

    public void setSelectedListUpdateListener(OnSelectedListUpdate selectedListUpdate) {
        this.selectedListUpdate = selectedListUpdate;
    }


    /**
     * Membership is decided by equals, through ArrayList.contains.
     */
    public boolean isSelected(Department department) {
        return selectedDepartments.contains(department);
    }


    public void showUserGuide() {
        // Skipped until some department has been shown, and once the guide is marked as shown.
        if (!UserGuide.isDepartmentGuideShown(getActivity()) && department != null) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        View groupNameView = getGroupNameView();
                        if (groupNameView != null)
                            UserGuide.showDepartmentGuide(activity, groupNameView);
                    }
                }
            }, 300);
        }
    }

    /**
     * Returns the group name view of the first attached row, or null when the list has no rows
     * yet.
     */
    public View getGroupNameView() {
        View view = null;
        if (recyclerView != null) {
            view = recyclerView.getChildAt(0);
            if (view != null) {
                view = view.findViewById(R.id.group_name);
            }
        }
        return view;
    }

    /**
     * Returns a copy, so callers can change it without touching the live selection.
     */
    public ArrayList<Department> getSelectedDepartments() {
        ArrayList<Department> departments = new ArrayList<>();
        departments.addAll(selectedDepartments);
        return departments;
    }

    public int getSelectedCount() {
        // Checks for null because restore can store a null list when no selection was saved.
        return selectedDepartments != null ? selectedDepartments.size() : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // department may be null; restore then reloads the root.
        outState.putSerializable("department_info", department);
        // Skipped when the selection is null, so a later restore reads null for it.
        if (selectedDepartments != null) {
            outState.putSerializable("Select_DepartmentsList", selectedDepartments);
        }
    }
}
