/*
 * Drives a grouped, always-expanded contact list with an index side bar and a loading view. update
 * installs the adapter, refills it when data is given, expands every group, wires side-bar touches
 * to group selection, rebuilds the side-bar keys and then hides the loading view. removeContact
 * finds a contact's on-screen row, so the adapter can remove the contact together with that view.
 */
package com.cybezo.ui.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.cybezo.R;
import com.cybezo.contacts.adapter.ContatsListAdapter;
import com.cybezo.contacts.view.AssortView;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;

public class ContactListHolder extends BaseViewHolder {
    public ExpandableListView mList;
    public AssortView sideBar;
    protected ContatsListAdapter mAdapter;
    public View mLoading;

    public ContactListHolder(Context context, View itemview) {
        super(context, itemview);
        mList = (ExpandableListView) itemview.findViewById(R.id.listView);
        // Returning true consumes group clicks, so groups cannot be collapsed by tapping a header.
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true;
            }
        });
        sideBar = (AssortView) itemview.findViewById(R.id.sideBar);
        mLoading = itemview.findViewById(R.id.loading);
    }

    /**
     * Adapter contents are replaced only when the bundle is non-null and non-empty; otherwise the
     * adapter keeps what it already holds.
     */
    public void update(ContatsListAdapter adapter, DataTypes.ContactsItemBundle data) {
        mAdapter = adapter;
        if (data != null && !data.isEmpty()) {
            mAdapter.replaceResource(data.getContactsList());
        }
        mList.setAdapter(mAdapter);
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mList.expandGroup(i);
        }

        sideBar.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

            @Override
            public void onTouchAssortUP() {

            }

            @Override
            public void onTouchAssortListener(String str) {
                // indexOfKey returns -1 when the touched letter is not a key, and then no group is
                // selected.
                int index = mAdapter.getAssort().getHashList().indexOfKey(
                        str);
                if (index != -1) {
                    mList.setSelectedGroup(index);
                }
                return;
            }
        });
        mList.invalidate();
        // Runs after setAdapter and the expand loop, so the side-bar keys match the new group
        // count.
        updateContactIndex();
        mList.requestFocus();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Builds one side-bar key per group, in group order. The group titled "群组" is shown as "@" in
     * the side bar.
     */
    protected void updateContactIndex() {
        if (mList == null || mAdapter == null) {
            return;
        }
        String[] indexassert = new String[mAdapter.getGroupCount()];
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            indexassert[i] = mAdapter.getGroupString(i);
            if (indexassert[i].equals("群组"))
                indexassert[i] = "@";
        }
        sideBar.updateAssortKey(indexassert);
    }

    public void addFooterView(View v) {
        if (mList != null) {
            mList.addFooterView(v);
        }
    }

    @Override
    public void setupView(Bundle savedInstanceState) {

    }

    public void removeContact(Contact contact) {
        if (mAdapter != null) {
            // The contact's group/child position is mapped to its visible child in the list view.
            int index = -1;
            // The outer loop stops as soon as a match sets index.
            for (int g = 0; g < mAdapter.getGroupCount() && index == -1; g++) {
                for (int c = 0; c < mAdapter.getChildrenCount(g); c++) {
                    Object child = mAdapter.getChild(g, c);
                    if (child != null && child.equals(contact)) {
                        // Subtracting the first visible position turns the flat list position into
                        // an index among the laid-out children, e.g. flat position 12 with first
                        // visible 9 gives child 3.
                        index = mList.getFlatListPosition(
                                ExpandableListView.getPackedPositionForChild(g, c))
                                - mList.getFirstVisiblePosition();
                        break;
                    }
                }
            }
            View v = mList.getChildAt(index);
            mAdapter.removeContact(v, contact);
        }

    }

    public void setOnListItemSelectedListener(ExpandableListView.OnChildClickListener listener) {
        if (mList != null) {
            mList.setOnChildClickListener(listener);
        }
    }
}
