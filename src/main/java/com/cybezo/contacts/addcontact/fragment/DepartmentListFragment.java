/*
 * Shows the department tree so the user can pick departments. Disabled ids come from the intent in
 * onCreate, and onCreateView finds the container, empty and loading views. onActivityCreated then
 * loads the tree or restores it. A loaded tree goes through showDepartment on the UI thread, where
 * buildTree turns it recursively into tree nodes inside a DepartmentTreeView. The inner view's
 * checkbox clicks add to or remove from the fragment's shared selectedDepartments list and notify
 * the selection listener. The listeners should be set before loading finishes so they receive
 * these calls.
 */
package com.cybezo.contacts.addcontact.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.common.Blankpage;
import com.cybezo.common.UserGuide;
import com.cybezo.contacts.DepartmentItem;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;
import com.cybezo.contacts.addcontact.listener.OnPageListLoadSuccess;
import com.cybezo.contacts.addcontact.listener.PageListFilterable;
import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.contacts.departmentlist.IconTreeItemHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkException;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.widget.treelist.model.BaseNodeViewHolder;
import com.cybezo.widget.treelist.model.TreeNode;
import com.cybezo.widget.treelist.view.AndroidTreeView;

import java.util.ArrayList;

public class DepartmentListFragment extends BaseFragment implements PageListFilterable {

    /**
     * Root of the last shown tree; showUserGuide needs it non-null, and onSaveInstanceState saves
     * it.
     */
    private Department department;
    protected OnPageItemSelectedStateChangedListener selectedStateListener;
    /**
     * Shared with DepartmentTreeView, which reads and changes it. It may be replaced as a whole by
     * the intent's preselection or by the saved state.
     */
    ArrayList<Department> selectedDepartments = new ArrayList<>();
    protected OnPageListLoadSuccess loadSuccessListener;
    /**
     * isDisabled compares these values with department ids; null or empty means no row is locked.
     */
    protected ArrayList<Long> disabledContactIds = null;
    protected View loadingView;
    private FrameLayout emptyView;
    private FrameLayout container;

    @Override
    public void filter(String keyword) {

    }


    /**
     * A null result shows the empty page and drops any selection. Otherwise the tree is built and
     * shown. Both paths hide the loading view and notify loadSuccessListener.
     */
    private void showDepartment(Department department) {
        if (department == null) {
            showEmptyView();
            if (selectedDepartments != null) {
                selectedDepartments.clear();
            }
        } else {
            buildTree(department);
            showListView();
            if (selectedDepartments != null && selectedDepartments.size() > 0) {
            }
            // Reports a preselected or restored selection at once, e.g. three preselected
            // departments give onItemSelectedStateChanged(3, true).
            if (selectedDepartments != null && selectedDepartments.size() > 0) {
                selectedStateListener.onItemSelectedStateChanged(selectedDepartments.size(), true);
            }
        }
        loadingView.setVisibility(View.GONE);
        if (loadSuccessListener != null) {
            // true means nothing was loaded.
            loadSuccessListener.onLoadSuccess(department == null);
        }
    }


    /**
     * Returns a new list, so callers can change it without touching the fragment's selection; the
     * Department objects themselves are shared.
     */
    public ArrayList<Department> getSelectedDepartments() {
        ArrayList<Department> departments = new ArrayList<>();
        departments.addAll(selectedDepartments);
        return departments;
    }

    /**
     * Binds each row against the fragment's selection and disabled ids, which it reads through the
     * stored fragment reference.
     */
    class DepartmentTreeView extends AndroidTreeView {

        private final com.cybezo.contacts.addcontact.fragment.DepartmentListFragment fragment;

        public DepartmentTreeView(com.cybezo.contacts.addcontact.fragment.DepartmentListFragment fragment, Context context, TreeNode root) {
            super(context, root);
            this.fragment = fragment;
        }

        /**
         * Linear scan; each Long is unboxed and compared by value with the id.
         */
        private boolean isDisabled(long objectId) {
            if (fragment.disabledContactIds != null && fragment.disabledContactIds.size() > 0) {
                for (Long id : fragment.disabledContactIds) {
                    if (id == objectId) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void bindNodeView(View nodeView, final TreeNode node, BaseNodeViewHolder nodeViewHolder) {
            if (nodeViewHolder instanceof IconTreeItemHolder) {
                DepartmentItem departmentItem = ((IconTreeItemHolder) nodeViewHolder).departmentItem;
                final Department department = (Department) (node.getValue());
                if (departmentItem != null) {
                    bindItem(departmentItem, department);
                    // contains uses Department.equals, so a preselected department matches a tree
                    // node only through that method.
                    boolean contains = fragment.selectedDepartments.contains(department);
                    // Disabled rows keep the checked, locked state bindItem gave them; only
                    // enabled rows reflect the selection.
                    if (!isDisabled(department.getId())) {
                        departmentItem.setChecked(contains);
                    }
                    if (contains) {
                        node.setSelected(true);
                    }
                }
            }
        }

        /**
         * A click on the group name opens that department's page. A disabled row is shown checked
         * but gets no checkbox listener, so it never enters the selection. On an enabled row, each
         * click flips the box, updates the shared list and reports the new count and state. For
         * example, with two selected, checking a third sends (3, true).
         */
        protected void bindItem(final DepartmentItem item, final Department department) {
            item.setOnGroupNameClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.gotoDepartment(v.getContext(), department.getId(), false);
                }
            });
            if (isDisabled(department.getId())) {
                item.setChecked(true);
                item.setCheckboxEnable(false);
            } else {
                item.setCheckboxEnable(true);
                item.setCheckBoxClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener flips the check itself, so isChecked below already holds
                        // the new state.
                        item.setChecked(!item.isChecked());
                        if (item.isChecked()) {
                            fragment.selectedDepartments.add(department);
                        } else {
                            fragment.selectedDepartments.remove(department);
                        }
                        if (fragment.selectedStateListener != null) {
                            fragment.selectedStateListener.onItemSelectedStateChanged(fragment.selectedDepartments.size(), item.isChecked());
                        }

                    }
                });
            }
        }
    }

    public void setSelectedStateListener(OnPageItemSelectedStateChangedListener selectStateListener) {
        this.selectedStateListener = selectStateListener;
    }

    public void setLoadSuccessListener(OnPageListLoadSuccess loadSuccessListener) {
        this.loadSuccessListener = loadSuccessListener;
    }

    /**
     * The department becomes the single child of a synthetic root, which makes it the first
     * visible row; expandLevel(1) then opens that first level. The padding is 10dp converted to
     * pixels.
     */
    protected void buildTree(Department allDepartment) {
        this.department = allDepartment;
        TreeNode root = TreeNode.root();
        TreeNode fullTree = buildTreeNode(allDepartment);
        root.addChildren(fullTree);
        AndroidTreeView tView = new DepartmentTreeView(this, getActivity(), root);
        tView.setDefaultAnimation(true);
        tView.setScrollEnabled(false);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);
        int offset = SystemHelper.dip2px(getActivity(), 10.0F);
        tView.setPadding(offset, offset, offset, offset);
        // Clearing first keeps a rebuild from stacking a second tree; getGroupNameView expects the
        // tree view to be the container's only child.
        container.removeAllViews();
        container.addView(tView.getView());
        tView.expandLevel(1);
    }

    /**
     * Depth-first recursion: each child's subtree is complete before it is attached, and a
     * department with a zero child count becomes a leaf.
     */
    protected TreeNode buildTreeNode(Department department) {
        TreeNode node = new TreeNode(department);
        int childrenCount = department.getChildrenCount();
        if (childrenCount > 0) {
            TreeNode[] nodeArr = new TreeNode[childrenCount];
            ArrayList<Department> children = department.getChildren();
            for (int i = 0; i < children.size(); i++) {
                Department child = children.get(i);
                nodeArr[i] = buildTreeNode(child);
            }
            node.addChildren(nodeArr);
        }
        return node;
    }

    /**
     * The loading view stays visible until showDepartment hides it. Failures go to
     * handleException, and successes are posted to the UI thread.
     */
    protected void loadDepartments() {
        loadingView.setVisibility(View.VISIBLE);
        ContactOperatorHelper.loadDepartmentTree(getActivity(), true, new ContactOperatorHelper.OperatorCallBack() {
            @Override
            public void onFailure(NetworkException exception) {
                DepartmentListFragment.this.handleException(exception);
            }

            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public boolean onSuccess(final Object result) {
                Activity activity = getActivity();
                // If the activity is gone or finishing, the result is dropped; the callback still
                // returns true.
                if (activity != null && !activity.isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDepartment((Department) result);
                        }
                    });
                }
                return true;
            }
        });

    }

    protected void showEmptyView() {
        // Skips redrawing the blank page when it is already on screen.
        if (!emptyView.isShown()) {
            Blankpage.show(getActivity(), emptyView, getString(R.string.current_list_empty), R.drawable.idon_blank_department);
            emptyView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }
    }

    protected void showListView() {
        emptyView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only when the guide has not been shown and a tree exists. The 300 ms delay lets the
     * tree's rows be laid out, and the activity is checked again when the delay ends.
     */
    public void showUserGuide() {
        if (!UserGuide.isDepartmentGuideShown(getActivity())) {
            if (department != null) {
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            UserGuide.showDepartmentGuide(activity, getGroupNameView());
                        }
                    }
                }, 300);
            }
        }
    }

    public View getGroupNameView() {
        // Takes the container's first child as the tree's FrameLayout and that view's first child
        // as the top row, then finds the group name inside it.
        View itemView = ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        return itemView.findViewById(R.id.group_name);
    }

    @Override
    protected String getFragmentTag() {
        // Class.toString yields "class " followed by the full class name.
        return DepartmentListFragment.class.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start takes the preselection from the intent and loads over the network. A
        // restore reuses the saved tree and selection, and loads only when no tree was saved.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.hasExtra("already_selected_department")) {
                // The intent's list replaces the empty default, so these departments start
                // checked.
                selectedDepartments = (ArrayList<Department>) intent.getSerializableExtra("already_selected_department");
            }
            loadDepartments();
        } else {
            department = (Department) savedInstanceState.getSerializable("department_info");
            selectedDepartments = (ArrayList<Department>) savedInstanceState.getSerializable("already_selected_department");
            if (department != null) {
                showDepartment(department);
            } else {
                loadDepartments();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Read once per creation; without the extra the field stays null and no row is locked.
        if (intent != null && intent.hasExtra("dissableed_contact_list")) {
            disabledContactIds = (ArrayList<Long>) intent.getSerializableExtra("dissableed_contact_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the three views that showDepartment, loadDepartments and the empty or list
        // switches use. onActivityCreated runs after this, so they are set before any load.
        View view = inflater.inflate(R.layout.departmentlist, null);
        this.container = (FrameLayout) view.findViewById(R.id.container);
        this.emptyView = (FrameLayout) view.findViewById(R.id.emptyview);
        this.loadingView = view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tree is saved even when null. A restore then loads the tree again.
        outState.putSerializable("department_info", department);
        // With no selection list, the key is left out, and a restore reads null for it.
        if (selectedDepartments != null) {
            outState.putSerializable("already_selected_department", selectedDepartments);
        }
    }
}
