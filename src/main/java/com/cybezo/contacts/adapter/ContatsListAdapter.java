/*
 * Backs an expandable list. replaceResource copies the contacts into mContactsList, rebuilds
 * assort's hash list from them and sorts its keys with LanguageComparator_EN. Group positions then
 * index those sorted keys, and child positions index the contacts under each key. Picks are held
 * in selectedMap by contact id, in pick order: setSelect toggles one, while selectAll,
 * updateSelectedList and cleanSelected change many. updateItemView reads the map to draw each
 * row's check state, and subclasses hear single toggles through onItemChecked.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.contacts.sort.LanguageComparator_EN;
import com.cybezo.contacts.view.AssortPinyinList;
import com.cybezo.model.Contact;
import com.cybezo.ui.holder.ContactItemHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Contacts grouped by first letter (groups under 群组), the groups sorted by key, each row bound
 * by a ContactItemHolder on the given row layout. Keeps the contacts picked, by id.
 */
public class ContatsListAdapter extends BaseExpandableListAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mLayoutId;
    protected List<Contact> mContactsList = new ArrayList<Contact>();
    protected AssortPinyinList assort = new AssortPinyinList();
    /**
     * Keyed by id, so a contact object with the same id in a new list still counts as picked.
     * LinkedHashMap keeps pick order for getSelectedList.
     */
    protected LinkedHashMap<Long, Contact> selectedMap = new LinkedHashMap<Long, Contact>();

    public ContatsListAdapter(Context context, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
    }

    /**
     * The list is copied first because removeContact passes mContactsList itself in. Clearing the
     * hash list before re-adding stops rows from doubling on each call. selectedMap is not
     * touched, so picks survive a reload.
     */
    public void replaceResource(List<Contact> contacts) {
        mContactsList = new ArrayList<Contact>(contacts);
        assort.getHashList().clear();
        for (Contact contact : mContactsList) {
            assort.getHashList().add(contact);
        }
        // Sorting after all adds fixes the group order that getGroupString, getGroupCount and
        // getChild positions rely on.
        assort.getHashList().sortKeyComparator(new LanguageComparator_EN());
        notifyDataSetChanged();
    }

    /**
     * The contact's place in the list, or -1.
     */
    public int getIndexOfContact(Contact contact) {
        return mContactsList.indexOf(contact);
    }

    /**
     * Drops the contact (shown in view) from the list and from the picked ones.
     */
    public void removeContact(View view, Contact contact) {
        // The list removes by equals, while the picks are removed by id.
        mContactsList.remove(contact);
        selectedMap.remove(contact.getId());
        replaceResource(mContactsList);
    }

    public AssortPinyinList getAssort() {
        return assort;
    }

    /**
     * The number of contacts (groups included).
     */
    public int getCount() {
        return mContactsList.size();
    }

    /**
     * Gives the key of the section at this sorted position; getGroupView shows it as the header
     * text.
     */
    public String getGroupString(int groupPosition) {
        return assort.getHashList().getKeyIndex(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return assort.getHashList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return assort.getHashList().getValueIndex(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A recycled header view is reused, and only its text is reset.
        if (view == null) {
            view = mInflater.inflate(R.layout.contacts_group_item, null);
        }
        ((TextView) view.findViewById(R.id.group_name)).setText(getGroupString(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // The holder is created once per fresh row and kept in the tag, where updateItemView and
        // setSelect find it.
        if (view == null) {
            view = mInflater.inflate(mLayoutId, null);
            ContactItemHolder holder = new ContactItemHolder(mContext, view);
            holder.setupView(new Bundle());
            view.setTag(holder);
        }
        Contact contact = (Contact) getChild(groupPosition, childPosition);
        updateItemView(view, contact);
        return view;
    }

    /**
     * Binds the row view to the contact; a null view is left alone.
     */
    public void updateItemView(View view, Contact contact) {
        // Views without a ContactItemHolder tag, such as the headers built in getGroupView, are
        // skipped as well.
        if (view == null || !(view.getTag() instanceof ContactItemHolder)) {
            return;
        }
        ContactItemHolder holder = (ContactItemHolder) view.getTag();
        if (contact.is_group()) {
            holder.updateGroup(contact);
        } else {
            holder.updateContact(contact);
        }
        // The check state is recomputed from selectedMap on every bind, so a recycled row does not
        // keep the previous contact's check.
        holder.setSelected(selectedMap.containsKey(contact.getId()));
    }

    /**
     * Picks the row's contact, or drops it when it was picked.
     */
    public void setSelect(View view) {
        // Relies on the holder's contact, so the view must have been bound by getChildView first.
        // Example: a contact with id 7 that is not in the map gives isChecked true, so 7 is put in
        // and the box is checked, then onItemChecked(true) runs. A second tap removes it.
        ContactItemHolder holder = (ContactItemHolder) view.getTag();
        boolean isChecked = !selectedMap.containsKey(holder.contact.getId());
        if (isChecked) {
            selectedMap.put(holder.contact.getId(), holder.contact);
        } else {
            selectedMap.remove(holder.contact.getId());
        }
        // Only this row is redrawn; no notifyDataSetChanged is issued.
        holder.setSelected(isChecked);
        onItemChecked(isChecked);
    }

    /**
     * Called after a row was picked or dropped.
     */
    protected void onItemChecked(boolean isChecked) {
    }

    public void selectAll() {
        // Contacts already picked keep their place in the pick order, because re-putting a key in
        // a LinkedHashMap does not move it.
        for (Contact contact : mContactsList) {
            selectedMap.put(contact.getId(), contact);
        }
        notifyDataSetChanged();
    }

    /**
     * True when every contact shown is picked (and there is one).
     */
    public boolean isAllSelected() {
        // An empty list gives false, so an empty list is never reported as all picked.
        if (mContactsList.isEmpty()) {
            return false;
        }
        for (Contact contact : mContactsList) {
            if (!selectedMap.containsKey(contact.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The contacts shown.
     */
    public ArrayList<Contact> getContactList() {
        return new ArrayList<Contact>(mContactsList);
    }

    public void unSelectAll() {
        cleanSelected();
    }

    public void cleanSelected() {
        selectedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Makes the given contacts the picked ones.
     */
    public void updateSelectedList(ArrayList<Contact> contacts) {
        // Replaces every pick. Duplicate ids collapse to one entry, which keeps the first position
        // and the last object.
        selectedMap.clear();
        for (Contact contact : contacts) {
            selectedMap.put(contact.getId(), contact);
        }
        notifyDataSetChanged();
    }

    /**
     * The picked contacts, in the order they were picked.
     */
    public List<Contact> getSelectedList() {
        return new ArrayList<Contact>(selectedMap.values());
    }
}
