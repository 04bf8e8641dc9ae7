/*
 * Loads the department list in the background, optionally filtered by keywords, and shows it with
 * checkboxes for picking departments. The list is scoped by the item_typed_id that onCreate reads
 * from the activity intent. startLoading hands a DepartmentListLoader to TaskBuilder. The loader
 * calls fetchDepartments off the UI thread, then posts the bundle back through onDepartmentsLoaded
 * to showDepartments, which switches between list and empty page and tells the load listener.
 * Calls must come in lifecycle order: onCreateView builds the views and adapter through initViews,
 * and onActivityCreated relies on them to restore the preselected departments and either redisplay
 * the saved list or start the first load. Selection changes are reported from the adapter to the
 * search and item-selected listeners.
 */
package com.cybezo.contacts.addcontact.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.common.Blankpage;
import com.cybezo.contacts.adapter.DepartmentSelectedListAdapter;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;
import com.cybezo.contacts.addcontact.listener.OnPageListLoadSuccess;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.contacts.addcontact.listener.PageListFilterable;
import com.cybezo.contacts.holder.DepartmentItemHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class CollabAtDepartmentListFragment extends BaseFragment implements PageListFilterable {
    protected OnRequestSearchContentListener searchContentListener;
    protected CollabAtDepartmentListAdapter adapter;
    protected ArrayList<Department> departments = new ArrayList<>();
    protected CustomRefreshLayout refreshLayout;
    protected ListView listView;
    protected FrameLayout emptyView;
    protected View loadingView;
    protected DepartmentListLoader loader;
    protected OnPageItemSelectedStateChangedListener itemSelectedListener;
    /**
     * Read from the intent in onCreate.
     */
    protected ArrayList<Group> disabledGroups = null;
    protected String itemTypedId = null;
    protected OnPageListLoadSuccess loadSuccessListener;

    /**
     * Runs on the loader's background thread. A non-empty keyword uses the search call, requesting
     * page 1 with a handler that returns true for each NetworkException; null or "" fetches the
     * full list, passing this fragment as the third argument.
     */
    protected DataTypes.ContactsItemBundle fetchDepartments(String keywords) {
        final BaseActivity activity = (BaseActivity) getActivity();
        HashMap<String, Object> params = new HashMap<>();
        params.put("item_typed_id", itemTypedId);
        if (keywords != null && !"".equals(keywords))
            return NetworkManager.getInstance(activity).searchDepartmentList(params, keywords, true, 1, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException e) {
                    return true;
                }
            });
        return NetworkManager.getInstance(activity).getDepartmentList(params, true, this);
    }

    protected void initViews() {
        // Pull-to-refresh reloads only when a search listener is set, reusing its current search
        // text so a refresh keeps the active filter.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (searchContentListener != null) {
                    startLoading(searchContentListener.getSearchContent());
                }
            }
        });
        adapter = new CollabAtDepartmentListAdapter(this, getActivity());
    }

    public void setItemSelectedListener(OnPageItemSelectedStateChangedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setSearchContentListener(OnRequestSearchContentListener searchContentListener) {
        this.searchContentListener = searchContentListener;
    }

    protected void onDepartmentsLoaded(DataTypes.ContactsItemBundle bundle) {
        // The bundle is never null here because the loader substitutes an empty one.
        showDepartments(bundle.departments);
    }

    protected void showDepartments(ArrayList<Department> departments) {
        // The adapter is attached lazily, on the first result.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        refreshLayout.finishRefresh();
        // The old list is emptied only when a different list object arrives; passing the list
        // already held skips clear(), which would otherwise empty the very data being shown.
        if (this.departments != null && this.departments != departments)
            this.departments.clear();
        this.departments = departments;
        // Null and empty results are treated alike: the empty page is shown and the adapter is not
        // updated.
        if (this.departments == null || this.departments.size() == 0)
            showEmpty();
        else {
            adapter.setDepartments(this.departments);
            showList();
        }
        hideLoading();
        if (loadSuccessListener != null) {
            // The listener receives true when the result was empty or null.
            loadSuccessListener.onLoadSuccess(this.departments == null || this.departments.size() == 0);
        }
    }

    public ArrayList<Department> getSelectedDepartments() {
        return adapter != null ? adapter.getSelectedItems() : null;
    }

    /**
     * Relies on the adapter created in initViews; the count is reported as a change only when at
     * least one department is restored.
     */
    protected void restoreSelectedGroups(ArrayList<Department> depts) {
        if (adapter != null) {
            adapter.setSelectedItems(depts);
            if (depts != null && depts.size() > 0)
                itemSelectedListener.onItemSelectedStateChanged(depts.size(), true);
        }
    }

    protected void startLoading(String filter) {
        // One loader is created lazily and reused for every later load.
        if (loader == null) {
            loader = new DepartmentListLoader(this);
        }
        Bundle args = new Bundle();
        // The keywords key is set only for a non-empty filter, so the loader reads null and
        // fetches the unfiltered list.
        if (filter != null && !"".equals(filter)) {
            args.putSerializable("keywords", filter);
        }
        TaskBuilder.getInstance().start(loader, args, false);
    }

    protected void showEmpty() {
        // Skipped when the empty view is already visible, so repeated empty results do not redraw
        // the blank page.
        if (!emptyView.isShown()) {
            Blankpage.show(getActivity(), emptyView, getString(R.string.current_list_empty), R.drawable.idon_blank_department);
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void filter(String newText) {
        // Intentionally empty.
    }

    protected void showList() {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getFragmentTag() {
        return CollabAtDepartmentListFragment.class.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preselected departments from the launching intent are applied first and the search
        // listener is told that a selection exists.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            if (intent.hasExtra("already_selected_group")) {
                ArrayList<Department> depts = (ArrayList<Department>) intent.getSerializableExtra("already_selected_group");
                if (depts != null && depts.size() > 0) {
                    restoreSelectedGroups(depts);
                    searchContentListener.onSelectStateChanged(true);
                }
            }
        }
        // After recreation the saved list is shown directly without a network call; otherwise the
        // first unfiltered load starts with the loading indicator on.
        if (savedInstanceState != null && savedInstanceState.containsKey("ContactBundle")) {
            departments = (ArrayList<Department>) savedInstanceState.getSerializable("ContactBundle");
            if (departments != null)
                showDepartments(departments);
        } else {
            startLoading(null);
            showLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Extras are read here, before any load, because fetchDepartments sends this id with each
        // request.
        itemTypedId = intent.getExtras().getString("item_typed_id");
        if (intent.hasExtra("dissableed_contact_list")) {
            disabledGroups = (ArrayList<Group>) intent.getSerializableExtra("dissableed_contact_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.departmentlist_nolevel, null);
        loadingView = root.findViewById(R.id.loading);
        emptyView = (FrameLayout) root.findViewById(R.id.emptyview);
        refreshLayout = (CustomRefreshLayout) root.findViewById(R.id.refresh_layout);
        listView = (ListView) root.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap is handed to the adapter along with the tapped view.
                adapter.onItemClick(view);
            }
        });
        initViews();
        return root;
    }

    class CollabAtDepartmentListAdapter extends DepartmentSelectedListAdapter {
        final CollabAtDepartmentListFragment fragment;

        public CollabAtDepartmentListAdapter(CollabAtDepartmentListFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected void bindDepartment(DepartmentItemHolder holder, final Department department) {
            // A single toggle listener is shared by the checkbox and, when used, by the row
            // content.
            final View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.adapter.toggleSelection(department);
                }
            };
            UserInfo user = SettingProvider.getUserInfo(fragment.getActivity());
            // A company user viewing a department of their own enterprise gets a detail action
            // that opens the department page; anyone else toggles selection by tapping the row
            // content.
            if (user != null && (!user.isPersonal_user())
                    && (department.getEnterprise_id()==user.getEnterprise_id())) {
                holder.setOnDetailClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CybezoRedirector.gotoDepartment(fragment.getActivity(), department.getId(), false);
                    }
                });
            } else {
                holder.setOnContentClickListener(l);
            }
            holder.setOnCheckClickListener(l);
        }

        @Override
        protected void onSelectionChanged(boolean changed) {
            // selectedItems is the adapter's current selection, so the search listener learns
            // whether at least one department is picked after every change.
            if (selectedItems.size() > 0) {
                fragment.searchContentListener.onSelectStateChanged(true);
            } else {
                fragment.searchContentListener.onSelectStateChanged(false);
            }
            if (fragment.itemSelectedListener != null) {
                fragment.itemSelectedListener.onItemSelectedStateChanged(selectedItems.size(),  changed);
            }
        }
    }

    public class DepartmentListLoader extends BaseProcessable {
        final CollabAtDepartmentListFragment fragment;

        protected DepartmentListLoader(CollabAtDepartmentListFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        protected Object doInBackground(Bundle arg) {
            // The key is absent for unfiltered loads, so keywords is null here.
            String keywords = arg.getString("keywords");
            DataTypes.ContactsItemBundle result = fragment.fetchDepartments(keywords);
            // A null result is replaced by an empty bundle so the UI step always receives a bundle
            // and can show the empty page.
            if (result == null) {
                result = new DataTypes.ContactsItemBundle();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Object data) {
            // Results are dropped once the activity is gone or finishing, since every UI step uses
            // it.
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            // Switches to the UI thread because onDepartmentsLoaded touches views.
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DataTypes.ContactsItemBundle bundle = (DataTypes.ContactsItemBundle) data;
                    fragment.onDepartmentsLoaded(bundle);
                }
            });
        }
    }
}
