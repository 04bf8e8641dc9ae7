/*
 * Shows an alphabetically grouped, checkable contact list with a letter side bar, a select-all
 * header and a contact-count footer, and reports the selection to the host through listener
 * interfaces. Contacts come from fetchContacts, either through the ContactsListLoader task
 * (initial load and pull-to-refresh) or through the Android Filter (host-driven search), and both
 * paths end in showContacts. showContacts drops disabled ids, refills the shared contacts list,
 * rebinds the adapter and switches between the content, empty and loading views. The call order is
 * onCreate (reads intent extras), then onCreateView (builds views and the adapter), then
 * onActivityCreated (applies preselection, restores or loads). Several paths call
 * requestSearchContentListener and itemSelectedStateChangedListener without null checks, so the
 * host must set both before those paths run.
 */
package com.cybezo.contacts.addcontact.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.common.Blankpage;
import com.cybezo.common.UserGuide;
import com.cybezo.contacts.adapter.ContatsListAdapter;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;
import com.cybezo.contacts.addcontact.listener.OnPageListLoadSuccess;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.contacts.addcontact.listener.PageListFilterable;
import com.cybezo.contacts.view.AssortView;
import com.cybezo.ui.holder.ContactItemHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing PageListFilterable lets the host push search text in through filter(String).
 */
public class MemberListFragment extends BaseFragment implements PageListFilterable {

    protected CustomRefreshLayout refreshLayout;
    protected ExpandableListView listView;
    protected AssortView assortView;
    protected OnRequestSearchContentListener requestSearchContentListener;
    /**
     * Filled in onCreate from the intent; addContacts leaves out any contact whose id is in this
     * list, and null means nothing is left out.
     */
    protected ArrayList<Long> disabledContactIds = null;
    protected String filterString;
    /**
     * Passed unchanged to both NetworkManager queries in fetchContacts; it stays false unless the
     * intent carries "exclude_inactive".
     */
    protected boolean excludeInactive;
    protected CheckBox selectAllBox;
    protected OnPageItemSelectedStateChangedListener itemSelectedStateChangedListener;
    protected OnPageListLoadSuccess pageListLoadSuccessListener;
    protected View footerView;
    protected View headerView;
    protected FrameLayout emptyView;
    protected View loadingView;
    protected ContactListFilterAdapter adapter;

    /**
     * Holds the contacts currently shown, with disabled ones already removed; showContacts clears
     * and refills it, and its size drives the footer count, the empty view and showUserGuide.
     */
    protected ArrayList<Contact> contacts = new ArrayList<Contact>();
    protected ContactsListLoader listLoader;
    protected View contentView;
    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * blocking fetch stays off the UI thread.
     */
    protected Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults results = new FilterResults();
            // A null constraint leaves values null, so publishResults passes null to showContacts,
            // which then shows the empty view.
            if (constraint != null) {
                DataTypes.ContactsItemBundle bundle = fetchContacts(constraint.toString());
                if (bundle != null && bundle.contacts != null) {
                    results.count = bundle.contacts.size();
                    results.values = bundle;
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResult) {
            // This can be null when the constraint was null or the fetch returned no contact list;
            // showContacts and addContacts accept that.
            DataTypes.ContactsItemBundle bundle = (DataTypes.ContactsItemBundle) filterResult.values;
            showContacts(bundle);
        }
    };

    /**
     * Returns the query result directly, so its callers are the loader's doInBackground and the
     * Filter's performFiltering. A null or empty filter string loads the full list, and any other
     * string runs a search. The activity must be a BaseActivity because of the cast.
     */
    protected DataTypes.ContactsItemBundle fetchContacts(String filterString) {
        DataTypes.ContactsItemBundle bundle;
        BaseActivity context = (BaseActivity) getActivity();
        if (TextUtils.isEmpty(filterString)) {
            bundle = NetworkManager.getInstance(context).getContacts(false, excludeInactive, this);
        } else {
            // The inline handler returns true for every NetworkException raised by the search.
            bundle = NetworkManager.getInstance(context).searchContacts(filterString, false, excludeInactive, 1, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException exception) {
                    return true;
                }
            });
        }
        return bundle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the presence of "ContactBundle" is checked on restore; "latestFilterString" is
        // written here and never read back in this class.
        outState.putSerializable("latestFilterString", filterString);
        // Stores adapter.getContactList(), which onActivityCreated redisplays instead of starting
        // a new load.
        outState.putSerializable("ContactBundle", getSelectedContacts());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preselected contacts arrive as a serializable ArrayList<Contact> under
        // "already_selected_contact".
        final Intent intent = getActivity().getIntent();
        // 添加已选联系人
        if (intent != null && intent.hasExtra("already_selected_contact")) {
            ArrayList<Contact> selectItemList = (ArrayList<Contact>) intent.getSerializableExtra("already_selected_contact");
            // 将其加入到已选列表中
            if (selectItemList != null && selectItemList.size() > 0) {
                // The adapter already exists here because onCreateView runs before
                // onActivityCreated. That call also reports the count to
                // itemSelectedStateChangedListener, so that listener must be set.
                updateSelectedContacts(selectItemList);
                requestSearchContentListener.onSelectStateChanged(true);
            }
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("ContactBundle")) {
            // A restored list still goes through showContacts, so disabled ids are filtered out
            // again.
            showContacts(new DataTypes.ContactsItemBundle((ArrayList<Contact>) savedInstanceState.getSerializable("ContactBundle")));
        } else {
            // A null filter means no "keywords" entry in the task bundle, so the loader fetches
            // the full list. The loading view stays up until showContacts hides it.
            loadContacts((String) null);
            showLoading();
        }
    }

    @Override
    protected String getFragmentTag() {
        // Yields the class's toString(), for example "class
        // com.cybezo.contacts.addcontact.fragment.MemberListFragment".
        return MemberListFragment.class.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras here so disabledContactIds and excludeInactive are set before any load
        // starts in onActivityCreated.
        final Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("dissableed_contact_list")) {
            disabledContactIds = (ArrayList<Long>) intent.getSerializableExtra("dissableed_contact_list");
        }
        if (intent != null && intent.hasExtra("exclude_inactive")) {
            excludeInactive = intent.getBooleanExtra("exclude_inactive", false);
        }
    }

    /**
     * Returns the first visible row's contact_img view, or null, and serves as the anchor for the
     * contact guide. Child indexes are relative to the first visible position, and the loop stops
     * before the last visible position. For example, with positions 3 to 8 visible, children 0 to
     * 4 are checked.
     */
    final View findVisibleContactImage() {
        if(listView != null) {
            for(int i = listView.getFirstVisiblePosition();i < listView.getLastVisiblePosition();i++) {
                View target = listView.getChildAt(i - listView.getFirstVisiblePosition());
                if(target != null && target.findViewById(R.id.contact_img) != null){
                    return target.findViewById(R.id.contact_img);
                }
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews needs every field assigned below, so it must stay after the findViewById
        // calls.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.memberlist, null);
        loadingView = view.findViewById(R.id.loading);
        emptyView = (FrameLayout) view.findViewById(R.id.emptyview);
        contentView = view.findViewById(R.id.content);
        refreshLayout = (CustomRefreshLayout) view
                .findViewById(R.id.refresh_layout);
        listView = (ExpandableListView) view
                .findViewById(R.id.listView);
        assortView = (AssortView) view
                .findViewById(R.id.sideBar);
        initViews();
        return view;
    }

    /**
     * Initializes the views
     */
    protected void initViews() {
        // Header and footer are added here, before showContacts first attaches the adapter.
        addHeaderAndFooter();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (requestSearchContentListener != null) {
                    // A refresh reloads using the host's current search text; finishRefresh is
                    // called later in showContacts.
                    loadContacts(requestSearchContentListener.getSearchContent());
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    // Hides the soft keyboard as soon as the user starts dragging the list.
                    SystemHelper.HideKeyboard(listView);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Consuming group clicks keeps groups from collapsing, which leaves open the
                // expansion showContacts applies.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // A row tap toggles that contact's selection in the adapter, which then calls
                // onItemChecked.
                adapter.setSelect(v);
                return true;
            }
        });
        // The adapter is created only once, so selection state survives a rebuilt view hierarchy.
        if (adapter == null) {
            adapter = new ContactListFilterAdapter(getActivity());
        }

    }

    class ContactListFilterAdapter extends ContatsListAdapter {

        public ContactListFilterAdapter(Context context) {
            super(context, R.layout.contacts_item_checkable);
        }

        @Override
        protected void onItemChecked(boolean isCheckEnabled) {
            // Reports whether anything is selected, syncs the select-all box and passes the new
            // count on. Unchecking the box here only changes the box, because its listener acts
            // only on checked; deselecting one contact does not clear the others.
            if (selectedMap.size() > 0) {
                requestSearchContentListener.onSelectStateChanged(true);
            } else {
                requestSearchContentListener.onSelectStateChanged(false);
            }
            if (!isAllSelected()) {
                setSelectAllChecked(false);
            } else {
                setSelectAllChecked(true);
            }
            if (itemSelectedStateChangedListener != null) {
                final int selectedCount = selectedMap.size();
                // 将点击完成后已经被选中的人数返回并设置完成按钮的状态
                itemSelectedStateChangedListener.onItemSelectedStateChanged(selectedCount, isCheckEnabled);
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // Recycled row views keep their ContactItemHolder in the view tag, so a holder is
            // built only once per row view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.contacts_item_checkable, null);
            }

            if (convertView.getTag() == null) {
                convertView.setTag(new ContactItemHolder(getActivity(), convertView));
            }

            ContactItemHolder holder = (ContactItemHolder) convertView.getTag();
            // Group and child positions map to a contact through the adapter's assort hash list,
            // the same index the side bar uses.
            final Contact contact = assort.getHashList().getValueIndex(groupPosition, childPosition);
            holder.updateContact(contact);
            // Tapping the row's info area opens the contact detail page through CybezoRedirector.
            holder.setOnInfoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    long folderID = -1L;
                    BaseItem item;
                    if (activity.getIntent().hasExtra("ItemInfo")
                            && (item = (BaseItem) activity.getIntent().getSerializableExtra("ItemInfo")) != null
                            && item.getParent_folder_id() != null) {
                        folderID = item.getParent_folder_id();
                    }
                    CybezoRedirector.gotoContactDetail(activity, contact);
                }
            });
            // The checked state is reset on every bind from selectedMap, keyed by contact id,
            // because recycled rows carry the state of earlier contacts.
            holder.setSelected(selectedMap.containsKey(contact.getId()));
            return convertView;
        }
    }

    protected void setContactCount(int count) {
        if (footerView != null) {
            TextView textView = ((TextView) footerView.findViewById(R.id.contact_count));
            // Formats the count into the contact_count string resource; this does nothing until
            // createFooterView has run.
            textView.setText(String.format(getString(R.string.contact_count), count));
        }
    }

    protected void addHeaderAndFooter() {
        // The header must exist before addHeaderView, and initHeaderView also wires the select-all
        // box.
        initHeaderView();
        listView.addHeaderView(headerView);
        createFooterView();
        listView.addFooterView(footerView);
    }

    public void setItemSelectedStateChangedListener(OnPageItemSelectedStateChangedListener selectedStateChangedListener) {
        itemSelectedStateChangedListener = selectedStateChangedListener;
    }

    public void setPageListLoadSuccessListener(OnPageListLoadSuccess pageListLoadSuccessListener) {
        this.pageListLoadSuccessListener = pageListLoadSuccessListener;
    }

    public void setRequestSearchContentListener(OnRequestSearchContentListener requestSearchContentListener) {
        this.requestSearchContentListener = requestSearchContentListener;
    }

    /**
     * Rebuilds the whole list from a bundle. For example, 10 fetched contacts with 2 disabled ids
     * leave 8 rows, the footer shows 8, the header appears and every group is expanded. With no
     * contacts, the header is hidden, the empty view is shown and the listener receives true. The
     * adapter is attached lazily on the first call.
     */
    protected void showContacts(DataTypes.ContactsItemBundle bundle) {
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        refreshLayout.finishRefresh();
        // addContacts appends, so clearing first keeps repeated loads from piling up duplicates.
        if (contacts != null) {
            contacts.clear();
        }
        addContacts(bundle);
        adapter.replaceResource(contacts);
        updateSideBarIndex();
        setContactCount(contacts.size());
        if (contacts.size() > 0) {
            headerView.setVisibility(View.VISIBLE);
            final int groupCount = adapter.getGroupCount();
            // Every group is expanded because group clicks are consumed and the list has no other
            // way to open them.
            for (int i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }
            assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

                @Override
                public void onTouchAssortUP() {
                }

                @Override
                public void onTouchAssortListener(String character) {
                    // The touched letter maps to a group index; -1 means no group has that key, so
                    // the selection stays put.
                    int index = adapter.getAssort().getHashList().indexOfKey(character);
                    // 选择指定的字母
                    if (index != -1) {
                        listView.setSelectedGroup(index);
                    }
                }
            });
            if (selectAllBox != null) {
                if (adapter.isAllSelected()) {
                    // Checking the box here fires its listener, which calls selectAll and reports
                    // the count.
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }
            }
            showContent();
        } else {
            headerView.setVisibility(View.GONE);
            showEmptyView();
        }

        hideLoading();
        if (pageListLoadSuccessListener != null) {
            pageListLoadSuccessListener.onLoadSuccess(contacts.size() == 0);
        }
    }

    /**
     * Marks the given contacts as selected in the list.
     */
    protected void updateSelectedContacts(ArrayList<Contact> selectItemList) {
        if (adapter != null) {
            // The adapter is updated first, so the count sent to the listener matches the
            // adapter's selection.
            adapter.updateSelectedList(selectItemList);
            if (selectItemList != null && selectItemList.size() > 0) {
                itemSelectedStateChangedListener.onItemSelectedStateChanged(selectItemList.size(), true);
            }
        }
    }

    protected void setSelectAllChecked(boolean state) {
        if (selectAllBox != null) {
            selectAllBox.setChecked(state);
        }
    }

    protected boolean isDisabledContact(Contact contact) {
        // Linear scan over the disabled ids, compared with equals on the contact id; a null list
        // disables nothing.
        if (disabledContactIds != null) {
            for (Long disableId : disabledContactIds) {
                if (disableId.equals(contact.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void showEmptyView() {
        // The blank page is built only when the empty view is not already shown, which avoids
        // rebuilding it on repeated empty loads.
        if (!emptyView.isShown()) {
            Blankpage.show(getActivity(), emptyView, getString(R.string.current_list_empty));
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    protected void addContacts(DataTypes.ContactsItemBundle bundle) {
        // Keeps the incoming order and skips disabled contacts; a null bundle or list adds
        // nothing.
        if (bundle != null && bundle.contacts != null) {
            List<Contact> newContacts = bundle.contacts;
            for (int i = 0; i < newContacts.size(); i++) {
                Contact contact = newContacts.get(i);
                if (!isDisabledContact(contact)) {
                    contacts.add(contact);
                }
            }
        }
    }

    protected void loadContacts(final String filterString) {
        // A single loader instance is reused for every load and refresh.
        if (listLoader == null) {
            listLoader = new ContactsListLoader();
        }
        Bundle bundle = new Bundle();
        // Null or empty text omits "keywords", and fetchContacts then treats the request as a
        // full-list load.
        if (filterString != null && !"".equals(filterString)) {
            bundle.putSerializable("keywords", filterString);
        }
        TaskBuilder.getInstance().start(listLoader, bundle, false);
    }

    protected void showContent() {
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void filter(String filterString) {
        if (filter != null) {
            // Runs fetchContacts through the Filter; any pending filtering from an earlier call is
            // replaced by this one.
            filter.filter(filterString);
        }
    }

    /**
     * Updates the side bar index according to the group titles
     */
    protected void updateSideBarIndex() {
        if (listView != null && adapter != null) {
            // Builds one side-bar key per group title. For example, groups titled "A", "B" and the
            // R.string.group text give the keys A, B and @.
            String[] sectionTitles = new String[adapter.getGroupCount()];
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                sectionTitles[i] = adapter.getGroupString(i);
                if (sectionTitles[i].equals(getString(R.string.group))) {
                    sectionTitles[i] = "@";
                }
            }
            assortView.updateAssortKey(sectionTitles);
        }
    }

    protected ArrayList<Contact> getSelectedContacts() {
        // Returns the adapter's full contact list rather than its selected list;
        // onSaveInstanceState uses it.
        return adapter.getContactList();
    }

    public ArrayList<Contact> getContacts() {
        if (adapter != null) {
            // Returns a copy of the adapter's selected list, so callers can change it freely, or
            // null before the adapter exists.
            return new ArrayList<Contact>(adapter.getSelectedList());
        }
        return null;
    }

    protected void createFooterView() {
        // Inflated with no parent, so its layout params come from the list when addFooterView
        // attaches it.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_folder, null);
    }

    /**
     * Initializes the list view header
     */
    protected void initHeaderView() {
        // A new header is inflated when none exists or the old one is still attached to a previous
        // list, since a view can have only one parent.
        if (headerView == null || headerView.getParent() != null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_contact_selecter_item, null);
        }
        selectAllBox = (CheckBox) headerView.findViewById(R.id.select_all);
        // Only the checked state acts here. Clearing the selection goes through the header click,
        // so unchecking the box from onItemChecked never deselects anything.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adapter.selectAll();
                    final List<Contact> contact = adapter.getSelectedList();
                    if (contact != null) {
                        int selectedCount = contact.size();
                        itemSelectedStateChangedListener.onItemSelectedStateChanged(selectedCount, isChecked);
                    }
                }
            }
        });
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole header toggles select-all. When checked, it unchecks the box, clears
                // the adapter and reports the remaining count. Otherwise, checking the box fires
                // the listener above, which selects everything.
                if (selectAllBox.isChecked()) {
                    selectAllBox.setChecked(false);
                    adapter.cleanSelected();
                    requestSearchContentListener.onSelectStateChanged(false);

                    final List<Contact> contact = adapter.getSelectedList();
                    if (contact != null) {
                        int selectedCount = contact.size();
                        itemSelectedStateChangedListener.onItemSelectedStateChanged(selectedCount, selectedCount > 0);
                    }
                } else {
                    selectAllBox.setChecked(true);
                    requestSearchContentListener.onSelectStateChanged(true);
                }

            }
        });
    }

    public void showUserGuide() {
        // Shown only while the guide flag is unset and the list has at least one contact.
        if (!UserGuide.isContactGuideShown(getActivity())) {
            if (contacts.size() > 0) {
                // Runs 300 ms later on the list view and re-checks the activity, because it may
                // have finished in the meantime. The anchor view may be null.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity context = (BaseActivity) getActivity();
                        if (context != null && !context.isFinishing()) {
                            UserGuide.showContactGuide(context, findVisibleContactImage());
                        }
                    }
                }, 300L);
            }
        }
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

    /**
     * Background task started through TaskBuilder by loadContacts; it fetches by keywords and
     * hands the result to showContacts.
     */
    protected class ContactsListLoader extends BaseProcessable {

        protected ContactsListLoader() {
            super();
        }

        @Override
        protected Object doInBackground(Bundle bundle) {
            // Reads null when loadContacts put no keywords, which selects the full-list query.
            final String filterString = bundle.getString("keywords");
            final DataTypes.ContactsItemBundle loaderResult = fetchContacts(filterString);
            if (loaderResult == null) {
                // A null result becomes an empty bundle, so the UI still leaves the loading state
                // and shows the empty view.
                return new DataTypes.ContactsItemBundle();
            } else {
                return loaderResult;
            }
        }

        @Override
        protected void onPostExecute(final Object data) {
            final Activity activity = getActivity();
            // Skips the update when the fragment is detached or its activity is finishing, since
            // showContacts needs live views and resources.
            if (activity != null && !activity.isFinishing()) {
                MemberListFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final DataTypes.ContactsItemBundle bundle = (DataTypes.ContactsItemBundle) data;
                        showContacts(bundle);
                    }
                });
            }
        }

    }
}
