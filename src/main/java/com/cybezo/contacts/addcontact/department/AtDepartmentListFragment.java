/*
 * Shows a flat, checkable list of departments and reports the checked ones to an
 * OnSelectedListUpdate listener. On activity creation it first applies a preselection from the
 * launching intent. It then either shows a saved list or starts DepartmentListLoader, whose onLoad
 * calls fetchDepartments and whose onTaskEnd passes the result to showBundle and then
 * showDepartments. fetchDepartments runs a keyword search or fetches the full list, optionally
 * filtered by item_typed_id. The inner adapter keeps two lists: the displayed items, replaced by
 * setDepartments, and the selection, replaced by updateDepartments and toggled by each row's
 * checkbox.
 */
package com.cybezo.contacts.addcontact.department;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.common.Blankpage;
import com.cybezo.common.UserGuide;
import com.cybezo.contacts.DepartmentItem;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.search.Interface.OnSelectedListUpdate;
import com.cybezo.taskpoll.BaseTaskBody;
import com.cybezo.taskpoll.BaseTaskLoader;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.taskpoll.TaskManager;
import com.cybezo.taskpoll.TaskResult;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtDepartmentListFragment extends BaseFragment {
    protected FrameLayout emptyPage;
    protected ListView listView;
    protected CustomRefreshLayout refreshLayout;
    protected View loadingView;
    protected CollabAtDepartmentListAdapter adapter;
    protected DepartmentListLoader loader;
    /**
     * Last list passed to showDepartments; it starts empty and becomes null if a bundle carries no
     * departments.
     */
    protected ArrayList<Department> departments = new ArrayList<>();
    protected ArrayList<Group> disabledGroups = null;
    protected OnSelectedListUpdate selectedListUpdate;
    protected OnRequestSearchContentListener searchContentListener;
    /**
     * Read from the intent in onCreate; when it is null or empty, fetchDepartments sends no
     * item_typed_id parameter.
     */
    protected String itemTypeId;
    /**
     * Called from DepartmentListLoader.onLoad, which stores the returned bundle as the task
     * result. A non-empty keyword selects the search request, whose success callback also shows
     * the result and hides the spinner; null or "" selects the full department list.
     */
    protected DataTypes.ContactsItemBundle fetchDepartments(String key_words) {
        BaseActivity activity = (BaseActivity) getActivity();
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(itemTypeId)) {
            params.put("item_typed_id", itemTypeId);
        }
        AppDebug.d(getFragmentTag(), "=============================>>>>>>>>>>>>>>>>>>> item_type_id "+itemTypeId);

        if (key_words != null && !"".equals(key_words)) {
            return NetworkManager.getInstance(activity).searchContactItems(params,key_words, true, 1, new ContactOperatorHelper.OperatorCallBack<DataTypes.ContactsItemBundle>() {
                @Override
                public void onFailure(NetworkException e) {
                    handleException(e);
                }

                @Override
                public boolean isValid() {
                    return true;
                }

                @Override
                public boolean onSuccess(DataTypes.ContactsItemBundle contactsItemBundle) {
                    showBundle(contactsItemBundle);
                    hideLoading();
                    return true;
                }
            });
        }
        // Reached for null or empty keywords, with this fragment passed as the last argument; the
        // returned bundle is what onTaskEnd later shows.
        return NetworkManager.getInstance(activity).getDepartmentList(params,true,this);
    }

    protected void initAdapter() {
        // Pull-to-refresh always reloads the unfiltered list; the refresh indicator is stopped
        // later in showDepartments.
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDepartments(null);
            }
        });
        adapter = new CollabAtDepartmentListAdapter(getActivity());
    }

    public void setSearchContentListener(OnRequestSearchContentListener listener) {
        searchContentListener = listener;
    }

    /**
     * Only the departments of the bundle are used; the rest of its content is not read here.
     */
    protected void showBundle(DataTypes.ContactsItemBundle bundle) {
        showDepartments(bundle.departments);
    }

    public void setSelectedListUpdateListener(OnSelectedListUpdate selectedListUpdate) {
        this.selectedListUpdate = selectedListUpdate;
    }

    protected void showDepartments(ArrayList<Department> departments) {
        // The adapter is attached on the first result rather than in initAdapter, so the list has
        // no adapter until data arrives.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        refreshLayout.finishRefresh();
        // The old list is cleared only when it is a different object. The restore path in
        // onActivityCreated assigns the saved list to this.departments and then passes that same
        // list here, and clearing it would empty the data about to be shown. The adapter keeps its
        // own copy, so clearing does not affect rows already displayed.
        if (this.departments != null && this.departments != departments) {
            this.departments.clear();
        }
        this.departments = departments;
        // Null and empty results both lead to the blank page; in that case the adapter keeps its
        // previous items.
        if (this.departments == null || this.departments.size() == 0) {
            showEmptyPage();
        } else {
            adapter.setDepartments(this.departments);
            showList();
            showUserGuide();
        }
        hideLoading();
    }

    /**
     * Returns the adapter's live selection list, not the displayed departments, so later checkbox
     * changes show up in it; returns null before onCreateView has built the adapter.
     */
    public ArrayList<Department> getDepartments() {
        return adapter != null ? adapter.getDepartments() : null;
    }


    protected void loadDepartments(String keywords) {
        // One loader instance is created lazily and reused for every load, including
        // pull-to-refresh.
        if (loader == null) {
            loader = new DepartmentListLoader();
        }
        Bundle bundle = new Bundle();
        // Empty keywords are left out of the bundle, so onLoad reads null and fetches the full
        // list.
        if (keywords != null && !"".equals(keywords)) {
            bundle.putSerializable("keywords", keywords);
        }
        TaskBuilder.getInstance().start(loader, bundle, false);
    }

    /**
     * Replaces the whole selection, for example with the intent's preselection, and reports it;
     * without an adapter nothing happens, not even the listener call.
     */
    protected void updateDepartments(ArrayList<Department> departments) {
        if (adapter != null) {
            adapter.updateDepartments(departments);
            if (selectedListUpdate != null) {
                selectedListUpdate.onSelectedListUpdate(departments);
            }
        }
    }

    protected void showEmptyPage() {
        // isShown is true only while the page and its ancestors are visible, so the blank page is
        // built once and not rebuilt on repeated empty results.
        if (!emptyPage.isShown()) {
            Blankpage.show(getActivity(), emptyPage, getString(R.string.current_list_empty), R.drawable.idon_blank_department);
            emptyPage.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    protected void showList() {
        emptyPage.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    protected void showLoading(){
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);

        }
    }

    protected void hideLoading(){
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
    @Override
    protected String getFragmentTag() {
        return AtDepartmentListFragment.class.toString();
    }

    /**
     * The guide is posted 300 ms later so the list has laid out its rows, because getGroupNameView
     * reads the first child; the runnable checks that the activity still exists and is not
     * finishing.
     */
    public void showUserGuide() {
        if (!UserGuide.isDepartmentGuideShown(getActivity())) {
            listView.postDelayed(new Runnable() {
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

    public View getGroupNameView() {
        // Expects at least one laid-out row; it is reached only after a non-empty list has been
        // shown.
        return listView.getChildAt(0).findViewById(R.id.group_name);
    }

    /**
     * Selection uses ArrayList.contains and remove, so a department counts as selected when it
     * equals an entry of selected, even if it is a different object from the displayed one.
     */
    class CollabAtDepartmentListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<Department> items = new ArrayList<>();
        private final ArrayList<Department> selected = new ArrayList<>();

        CollabAtDepartmentListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies into its own list, so later changes to the caller's list do not change the rows.
         */
        public void setDepartments(ArrayList<Department> departments) {
            items.clear();
            if (departments != null) {
                items.addAll(departments);
            }
            notifyDataSetChanged();
        }

        public void updateDepartments(List<Department> departments) {
            selected.clear();
            if (departments != null) {
                selected.addAll(departments);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the internal selection list itself, not a copy.
         */
        public ArrayList<Department> getDepartments() {
            return selected;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Department getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when it is a DepartmentItem; text, checkbox state and listener
            // are all set again below, so nothing from the previous department carries over.
            final DepartmentItem item = convertView instanceof DepartmentItem
                    ? (DepartmentItem) convertView : new DepartmentItem(context);
            final Department department = getItem(position);
            // Passes false and level 0 for every row, unlike the tree view, which passes the
            // has-children flag and depth.
            item.setDepartmentInfo(department.getName(), department.getUser_count(), false, 0);
            item.setCheckboxEnable(true);
            item.setChecked(selected.contains(department));
            item.setCheckBoxClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is flipped by hand and then mirrored into selected. Checking a
                    // row adds its department and reports the whole list; unchecking removes the
                    // first equal entry.
                    item.setChecked(!item.isChecked());
                    if (item.isChecked()) {
                        selected.add(department);
                    } else {
                        selected.remove(department);
                    }
                    if (selectedListUpdate != null) {
                        selectedListUpdate.onSelectedListUpdate(selected);
                    }
                }
            });
            return item;
        }
    }

    /**
     * Wraps fetchDepartments in the task framework; onLoad produces the result and onTaskEnd shows
     * it.
     */
    class DepartmentListLoader extends BaseTaskLoader {
        @Override
        protected void onLoad(BaseTaskBody taskBody) {
            String keywords = (String) taskBody.bundle.getSerializable("keywords");
            DataTypes.ContactsItemBundle itemBundle = fetchDepartments(keywords);
            TaskResult result = new TaskResult();
            // A null bundle is stored as is; onTaskEnd then skips showing it but still hides the
            // spinner.
            result.bundle.putSerializable(TaskManager.key_contacts_content_obj, itemBundle);
            callBaseTaskBack(result, taskBody.caller);
        }

        @Override
        public void onTaskEnd(BaseTaskBody taskBody, TaskResult taskResult) {
            super.onTaskEnd(taskBody, taskResult);
            // A null result returns before hideLoading, so the spinner is not hidden on this path.
            if (taskResult == null) return;
            DataTypes.ContactsItemBundle departmentitemBundle = (DataTypes.ContactsItemBundle) taskResult.bundle.getSerializable(TaskManager.key_contacts_content_obj);
            if (departmentitemBundle != null) {
                showBundle(departmentitemBundle);
            }
            hideLoading();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The preselection is applied before any load, so rows already appear checked when the
            // list arrives.
            if (intent.hasExtra("Select_DepartmentsList")) {
                ArrayList<Department> departments = (ArrayList<Department>) intent.getSerializableExtra("Select_DepartmentsList");
                if (departments != null && departments.size() > 0) {
                    updateDepartments(departments);
                    // searchContentListener must already be set whenever the intent carries a
                    // non-empty preselection.
                    searchContentListener.onSelectStateChanged(true);
                }
            }
        }
        // After recreation the saved list is shown directly; otherwise the full list is loaded
        // while the spinner is visible.
        if (savedInstanceState != null && savedInstanceState.containsKey("ContactBundle")) {
            departments = (ArrayList<Department>) savedInstanceState.getSerializable("ContactBundle");
            if (departments != null) {
                showDepartments(departments);
            }
        } else {
            loadDepartments(null);
            showLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // getExtras must be non-null here; a missing key leaves itemTypeId null.
        itemTypeId = intent.getExtras().getString("item_typed_id");
        if (intent.hasExtra("dissableed_contact_list")) {
            disabledGroups = (ArrayList<Group>) intent.getSerializableExtra("dissableed_contact_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.departmentlist_nolevel, null);
        loadingView = view.findViewById(R.id.loading);
        emptyPage = (FrameLayout) view.findViewById(R.id.emptypage);
        refreshLayout = (CustomRefreshLayout) view.findViewById(R.id.refresh_layout);
        listView = (ListView) view.findViewById(R.id.listView);
        // Row taps open the department's page; selection changes only through the checkbox
        // listener set in getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Department) {
                    CybezoRedirector.gotoDepartment(getActivity(), ((Department) item).getId(), false);
                }
            }
        });
        // initAdapter needs refreshLayout, which is looked up just above.
        initAdapter();
        return view;
    }

}
