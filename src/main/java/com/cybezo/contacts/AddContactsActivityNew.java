/*
 * Lets the user pick colleagues and contact groups from a list fetched over the network, and
 * returns the picks to the caller. onCreate wires the search box, pull-to-refresh, title bar and
 * list, reads any preselected and hidden contacts from the intent, and starts a
 * ContactsListLoader. Both the loader and the search filter fetch a ContactsItemBundle off the
 * main thread and pass it to updateAdapter. updateAdapter rebuilds the shared mContacts list
 * without the hidden entries, pushes it into the adapter, and refreshes the side index, footer
 * count, header and confirm button. The adapter's selection persists across reloads, and
 * onSelectedConfirm splits it into users and groups for the result intent.
 */
package com.cybezo.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.contacts.adapter.ContatsListAdapter;
import com.cybezo.contacts.view.AssortView;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.ui.holder.ContactItemHolder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddContactsActivityNew extends NoTitleBarBaseActivity {
    protected ExpandableListView listView;

    protected ContactsListLoader mLoader;
    protected ContactListFilterAdapter mAdapter;

    protected View panel_btn;
    protected View panel_search;
    protected EditText search_content;
    protected ImageView mCloseButton;
    protected CheckBox selectAll;

    protected View mHeaderView;
    protected View mFooterView;
    protected ViewSwitcher topSwitcher;

    /**
     * Rebuilt on every updateAdapter call: cleared, then refilled with the latest bundle's groups
     * followed by its contacts. The adapter receives this same list.
     */
    protected List<Contact> mContacts = new ArrayList<>();

    /**
     * Filled from the "dissableed_contact_list" extra. Any contact or group that equals one of
     * these entries is left out of the list; null hides nothing.
     */
    protected ArrayList<Contact> disapperedList = null;

    protected PtrClassicFrameLayout refresh_layout;
    protected AssortView sideBar;

    /**
     * performFiltering runs on the Filter worker thread, so the blocking network fetch stays off
     * the main thread. A null constraint or a failed fetch leaves values null. An empty string is
     * not null, so clearing the search fetches the full list again.
     */
    protected Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResult = new FilterResults();
            if (constraint != null) {
                String query = constraint.toString();
                DataTypes.ContactsItemBundle contacts = updateContactListFromNet(query, false);
                if (contacts != null && contacts.contacts != null) {
                    filterResult.count = contacts.contacts.size();
                    filterResult.values = contacts;
                }
            }
            return filterResult;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // values may be null here; updateAdapter then shows an empty list because
            // filterContacts skips a null bundle.
            DataTypes.ContactsItemBundle contacts = (DataTypes.ContactsItemBundle) results.values;
            updateAdapter(contacts);
        }
    };

    protected void initListFooter() {
        // A new view is inflated on each call. onCreate calls this once, through
        // updateHeaderAndFooter.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.contact_folder, null);
    }

    /**
     * The header view is inflated only once and reused. The listeners are attached again on every
     * call.
     */
    protected void initListHeader() {
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_contact_selecter_item, null);
        }
        selectAll = (CheckBox) mHeaderView.findViewById(R.id.select_all);
        // Only the checked transition acts. Unchecking happens through setSelectAllCheck when the
        // adapter syncs state, so that path must not wipe the user's picks; the header click
        // clears them explicitly.
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mAdapter.selectAll();
                }
            }
        });
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header toggles the box. Checking it reaches mAdapter.selectAll
                // through the listener above, while unchecking clears the selection here.
                if (selectAll.isChecked()) {
                    selectAll.setChecked(false);
                    mAdapter.unSelectAll();
                    setConfirmBtnEnable(false);
                } else {
                    selectAll.setChecked(true);
                    setConfirmBtnEnable(true);
                }
            }
        });
    }

    /**
     * Guarded because the adapter may call this before the header has been set up.
     */
    protected void setSelectAllCheck(boolean check) {
        if (selectAll != null) {
            selectAll.setChecked(check);
        }
    }

    protected void updateFotter(int numCount) {
        if (mFooterView != null) {
            TextView contact_count = (TextView) mFooterView.findViewById(R.id.contact_count);
            // numCount fills the placeholder of the contact_count format string, for example 12
            // contacts gives that string with 12 in it.
            contact_count.setText(String.format(getString(R.string.contact_count), numCount));
        }
    }

    protected void updateHeaderAndFooter() {
        initListFooter();
        listView.addFooterView(mFooterView);
    }

    /**
     * A disabled confirm button is drawn at 30% alpha so it looks inactive.
     */
    protected void setConfirmBtnEnable(boolean enabled) {
        TextView confirm = (TextView) panel_btn.findViewById(R.id.confirm);
        if (enabled) {
            confirm.setEnabled(true);
            confirm.setAlpha(1f);
        } else {
            confirm.setEnabled(false);
            confirm.setAlpha(0.3f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcontact);

        // The loading view stays visible until the first updateAdapter call hides it.
        showLoading();
        sideBar = (AssortView) findViewById(R.id.sideBar);

        topSwitcher = (ViewSwitcher) findViewById(R.id.topSwitcher);
        panel_btn = findViewById(R.id.panel_btn);
        panel_search = findViewById(R.id.panel_btn);

        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);

        // Pull-to-refresh reloads with the current search text. An empty box goes through doUpdate
        // as no keywords, so the full list is fetched.
        refresh_layout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if (search_content != null) {
                    String str = search_content.getText().toString();
                    doUpdate(str);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        listView = (ExpandableListView) findViewById(R.id.listView);

        updateHeaderAndFooter();

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition,
                                        long l) {
                // The adapter toggles the tapped row's selection; returning true consumes the
                // click.
                mAdapter.setSelect(view);
                return true;
            }
        });

        // Group headers are not clickable
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // The first string becomes the search hint and the second the confirm button label.
        // updateTitleBar must run before any text change, because the watcher uses mCloseButton
        // and search_content.
        updateTitleBar("选择同事", "添加", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectedConfirm();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Confirm starts disabled and is enabled only when the intent carries a non-empty
        // preselected list.
        setConfirmBtnEnable(false);
        mAdapter = new ContactListFilterAdapter(this);
        if (getIntent() != null) {
            if (getIntent().hasExtra("ContactsList")) {
                ArrayList<Contact> aleadySelected = (ArrayList<Contact>) getIntent().getSerializableExtra("ContactsList");
                if (aleadySelected != null && aleadySelected.size() > 0) {
                    // Preselection is applied before the first load, so updateAdapter's
                    // onItemChecked already sees it.
                    mAdapter.updateSelectedList(aleadySelected);
                    setConfirmBtnEnable(true);
                }
            }
        }

        if (getIntent() != null) {
            if (getIntent().hasExtra("dissableed_contact_list")) {
                disapperedList = (ArrayList<Contact>) getIntent().getSerializableExtra("dissableed_contact_list");
            }
        }
        // With null keywords the first load fetches the whole contact list.
        doUpdate(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger lift anywhere on screen hides the keyboard, and the event is still dispatched
        // normally.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (listView != null) {
                    SystemHelper.HideKeyboard(listView);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void showLoading() {
        View view = findViewById(R.id.loading);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        View view = findViewById(R.id.loading);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the selection to the intent's original "ContactsList", or to nothing if that extra is
     * absent. Select-all ends up checked only when the adapter's item count equals that list's
     * size, for example 5 items and 5 preselected.
     */
    protected void cleanSelected() {
        ArrayList<Contact> aleadySelected = null;
        if (getIntent() != null) {
            aleadySelected = (ArrayList<Contact>) getIntent().getSerializableExtra("ContactsList");
        }
        if (mAdapter != null) {
            if (aleadySelected != null) {
                mAdapter.updateSelectedList(aleadySelected);
            } else {
                mAdapter.cleanSelected();
            }
        }
        if (selectAll != null && mAdapter != null) {
            if (aleadySelected != null && mAdapter.getCount() == aleadySelected.size()) {
                selectAll.setChecked(true);
            } else {
                selectAll.setChecked(false);
            }
        }
    }

    /**
     * A null backListener falls back to finish(). A null textBtn hides the confirm button, and a
     * null confirmListener leaves its click unhandled.
     */
    protected void updateTitleBar(String Title, String textBtn, View.OnClickListener confirmListener, View.OnClickListener backListener) {
        View panel_btn = findViewById(R.id.panel_btn);

        LinearLayout lin_back = (LinearLayout) findViewById(R.id.Lin_back);
        if (backListener == null) {
            lin_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            lin_back.setOnClickListener(backListener);
        }
        lin_back.setVisibility(View.VISIBLE);

        search_content = (EditText) findViewById(R.id.search_content);
        search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The close button shows only while there is text. Every change, including
                // clearing through the close button, triggers a new filtered fetch.
                String content_search = charSequence.toString();
                if (content_search.equals("")) {
                    mCloseButton.setVisibility(View.INVISIBLE);
                } else {
                    mCloseButton.setVisibility(View.VISIBLE);
                }
                searchChanged.onQueryTextChange(content_search);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        if (Title != null)
            search_content.setHint(Title);
        mCloseButton = (ImageView) findViewById(R.id.search_close_btn);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_content.setText("");
            }
        });

        TextView confirm = (TextView) panel_btn.findViewById(R.id.confirm);
        if (textBtn != null) {
            confirm.setText(textBtn);
        } else {
            confirm.setVisibility(View.GONE);
        }
        if (confirmListener != null) {
            confirm.setOnClickListener(confirmListener);
        }
    }

    /**
     * Each call builds a fresh loader. Null or empty keywords are not stored in the bundle, so the
     * loader reads null and the full list is fetched.
     */
    protected void doUpdate(String keywords) {
        mLoader = new ContactsListLoader();
        Bundle bundle = new Bundle();
        if (keywords != null && !"".equals(keywords)) {
            bundle.putSerializable("keywords", keywords);
        }
        mLoader.start(bundle);
    }

    /**
     * Non-empty keywords go to searchContacts, whose exception callback returns true for every
     * NetworkException; otherwise getContacts is called with the activity as its handler. The
     * "exclude_inactive" extra defaults to false. The result may be null. In this class it is
     * called only from the filter worker and the loader's doInBackground, because the call blocks.
     */
    protected DataTypes.ContactsItemBundle updateContactListFromNet(String keywords, final boolean includeGroup) {
        DataTypes.ContactsItemBundle contacts = null;
        if (keywords != null && !"".equals(keywords)) {
            contacts = NetworkManager.getInstance(this).searchContacts(keywords, includeGroup, getIntent().getBooleanExtra("exclude_inactive", false), new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException e) {
                    return true;
                }
            });
        } else {
            contacts = NetworkManager.getInstance(this).getContacts(includeGroup, getIntent().getBooleanExtra("exclude_inactive", false), this);
        }
        return contacts;
    }

    /**
     * A linear scan using Contact.equals, so each check costs one comparison per hidden entry.
     */
    protected boolean checkNeedDisappered(Contact contact) {
        if (disapperedList != null) {
            for (Contact disppearContact : disapperedList) {
                if (disppearContact.equals(contact)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void filterContacts(DataTypes.ContactsItemBundle contacts) {
        // Appends without clearing; updateAdapter clears mContacts first.
        if (contacts != null && contacts.contacts != null) {
            List<Contact> list = contacts.contacts;
            for (int i = 0; i < list.size(); i++) {
                Contact contact = list.get(i);
                if (!checkNeedDisappered(contact)) {
                    mContacts.add(contact);
                }
            }
        }
        // Groups are placed ahead of the contacts, keeping their original order
        if (contacts != null && contacts.groups != null) {
            // Walking backwards while inserting at index 0 keeps the group order. For groups A, B,
            // C: inserting C gives [C…], then B gives [B, C…], then A gives [A, B, C…].
            for (int i = contacts.groups.size() - 1; i >= 0; i--) {
                if (!checkNeedDisappered(contacts.groups.get(i))) {
                    mContacts.add(0, contacts.groups.get(i));

                }
            }
        }

    }

    /**
     * The adapter is attached only on the first result. The refresh spinner is stopped whether or
     * not data arrived, and the list, selection state, index, footer and header are all rebuilt
     * from this bundle.
     */
    protected void updateAdapter(DataTypes.ContactsItemBundle contacts) {
        if (listView.getAdapter() == null) {
            listView.setAdapter(mAdapter);
        }
        refresh_layout.refreshComplete();
        if (mContacts != null) {
            mContacts.clear();
        }
        filterContacts(contacts);
        mAdapter.replaceResource(mContacts);
        // The picks survive a reload or search; confirm and select-all follow them.
        mAdapter.onItemChecked(hasUserSelected());
        updateContactIndex();
        updateFotter(mContacts.size());
        if (mHeaderView != null) {
            if (mContacts.size() > 0) {
                mHeaderView.setVisibility(View.VISIBLE);
            } else {
                mHeaderView.setVisibility(View.GONE);

            }
        }
        // Every group is expanded because group clicks are consumed, so the user has no way to
        // expand them.
        int Count = mAdapter.getGroupCount();
        for (int i = 0; i < Count; i++) {
            listView.expandGroup(i);
        }
        // The listener is replaced on each update so it looks up positions in the adapter's
        // current assort data.
        sideBar.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String letter) {
                // The touched letter is looked up in the adapter's assort hash list, and its index
                // is used as the group position. -1 means no group for that letter, so nothing
                // scrolls.
                int position = mAdapter.getAssort().getHashList().indexOfKey(letter);
                if (position != -1) {
                    listView.setSelectedGroup(position);
                }
            }

            @Override
            public void onTouchAssortUP() {

            }
        });
        hideLoading();
    }

    /**
     * Works on a copy, so removing the groups does not alter the adapter's own selected list.
     */
    public ArrayList<Contact> getSelectedUserList() {
        ArrayList<Contact> selectedList = new ArrayList<>();
        selectedList.addAll(mAdapter.getSelectedList());
        Iterator<Contact> it = selectedList.iterator();
        while (it.hasNext()) {
            Contact contact = it.next();
            if (contact.is_group()) {
                it.remove();
            }
        }
        return selectedList;
    }

    /**
     * The complement of getSelectedUserList: it keeps only the entries whose is_group() is true.
     */
    public ArrayList<Contact> getSelectedGroupList() {
        ArrayList<Contact> selectedList = new ArrayList<>();
        selectedList.addAll(mAdapter.getSelectedList());
        Iterator<Contact> it = selectedList.iterator();
        while (it.hasNext()) {
            Contact contact = it.next();
            if (!contact.is_group()) {
                it.remove();
            }
        }
        return selectedList;
    }

    /**
     * Guarded against a null adapter, since this can be called before onCreate creates it.
     */
    public boolean hasUserSelected() {
        return mAdapter != null && mAdapter.getSelectedList().size() > 0;
    }

    @Override
    public String getActivityTag() {
        return AddContactsActivityNew.class.toString();
    }

    protected void onSelectedConfirm() {
        // The launching intent is reused as the result, so its original extras, such as
        // "ContactsList", travel back along with the two new lists.
        Intent data = getIntent();
        data.putExtra("Select_ContactsList", getSelectedUserList());
        data.putExtra("Select_GroupsList", getSelectedGroupList());
        setResult(RESULT_OK, data);
        finish();
    }

    protected void updateContactIndex() {
        if (listView != null && mAdapter != null) {
            // One side-bar key per adapter group, in group order. The group label "群组" is shown as
            // "@".
            String[] indexassert = new String[mAdapter.getGroupCount()];
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                indexassert[i] = mAdapter.getGroupString(i);
                if (indexassert[i].equals("群组")) {
                    indexassert[i] = "@";
                }
            }
            sideBar.updateAssortKey(indexassert);
        }
    }

    /**
     * Submitting does nothing special; every text change runs the filter instead.
     */
    private SearchView.OnQueryTextListener searchChanged = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String keywords) {
            mAdapter.getFilter().filter(keywords);
            return true;
        }
    };


    /**
     * A new instance is made for each load in doUpdate. The keyword travels in the bundle under
     * "keywords".
     */
    protected class ContactsListLoader extends BackgroundTask {
        public ContactsListLoader() {
            super(AddContactsActivityNew.this);
        }

        @Override
        protected Object doInBackground(Bundle bundle) {
            String keywords = bundle.getString("keywords");
            DataTypes.ContactsItemBundle contacts = updateContactListFromNet(keywords, false);
            // A failed fetch is replaced by an empty bundle, so onPostExecute still clears the
            // list, stops the refresh and hides the loading view.
            if (contacts == null) {
                contacts = new DataTypes.ContactsItemBundle();
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(Object result) {
            DataTypes.ContactsItemBundle contacts = (DataTypes.ContactsItemBundle) result;
            updateAdapter(contacts);
        }
    }

    /**
     * Selection is held in the base adapter's selectedMap, keyed by contact id, so it survives
     * replaceResource.
     */
    class ContactListFilterAdapter extends ContatsListAdapter implements Filterable {

        public ContactListFilterAdapter(Context context) {
            super(context, R.layout.contacts_item_checkable);
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Confirm is enabled when anything is selected. Select-all is checked when the selection
         * count is at least the list size, for example 3 of 5 leaves it unchecked and 5 of 5
         * checks it.
         */
        @Override
        protected void onItemChecked(boolean isChecked) {
            if (selectedMap.size() > 0) {
                setConfirmBtnEnable(true);
            } else {
                setConfirmBtnEnable(false);
            }
            if (selectedMap.size() < mContactsList.size()) {
                AddContactsActivityNew.this.setSelectAllCheck(false);
            } else {
                AddContactsActivityNew.this.setSelectAllCheck(true);
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            // Recycled row views keep their holder in the tag, so the holder is built and set up
            // only once per view.
            if (view == null) {
                view = mInflater.inflate(R.layout.contacts_item_checkable, null);
            }
            if (view.getTag() == null) {
                ContactItemHolder holder = new ContactItemHolder(AddContactsActivityNew.this, view);
                holder.setupView(new Bundle());
                view.setTag(holder);
            }

            ContactItemHolder holder = (ContactItemHolder) view.getTag();
            // The contact comes from the adapter's alphabetical assort structure, not from
            // mContacts, so the positions follow the grouped order.
            Contact contact = assort.getHashList().getValueIndex(groupPosition, childPosition);
            if (contact.is_group()) {
                holder.updateGroup(contact);
            } else {
                holder.updateContact(contact);
            }
            // The check state is taken from selectedMap by id, because a recycled view may still
            // show the previous row's state.
            holder.setSelected(selectedMap.containsKey(contact.getId()));
            return view;
        }
    }
}
