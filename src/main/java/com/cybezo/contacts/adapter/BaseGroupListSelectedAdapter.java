/*
 * Adapts a list of groups to the letter-grouped, pickable list it inherits. setGroups keeps its
 * own copy of the groups and hands them to replaceResource as contacts. Picks live in the
 * inherited selectedMap, keyed by id. A tap goes through setSelect, whose onItemChecked hook is
 * passed on to notifySelectionChanged for subclasses.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.R;
import com.cybezo.model.Contact;
import com.cybezo.model.Group;

import java.util.ArrayList;

/**
 * The groups (all under the group section) that can be picked, rows bound by the subclass.
 */
public abstract class BaseGroupListSelectedAdapter extends ContatsListAdapter {
    protected LayoutInflater inflater;
    private ArrayList<Group> groups = new ArrayList<Group>();

    public BaseGroupListSelectedAdapter(Context context) {
        super(context, R.layout.contacts_item_checkable);
        inflater = mInflater;
    }

    public void setGroups(ArrayList<Group> groups) {
        // Copying means a later change to the caller's list does not change what getGroups
        // returns.
        this.groups = new ArrayList<Group>(groups);
        replaceResource(new ArrayList<Contact>(groups));
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    /**
     * The order follows selectedMap's insertion order, which is the order in which the groups were
     * first picked.
     */
    public ArrayList<Group> getSelectedItems() {
        ArrayList<Group> selected = new ArrayList<Group>();
        for (Contact contact : selectedMap.values()) {
            selected.add((Group) contact);
        }
        return selected;
    }

    public void setSelectedItems(ArrayList<Group> selected) {
        updateSelectedList(new ArrayList<Contact>(selected));
    }

    public String getGroupTitle(int groupPosition) {
        return getGroupString(groupPosition);
    }

    /**
     * Picks the row's group, or drops it.
     */
    public void toggleItem(View view) {
        setSelect(view);
    }

    @Override
    protected void onItemChecked(boolean isChecked) {
        notifySelectionChanged(isChecked);
    }

    /**
     * Empty hook; a subclass overrides it to hear each pick or drop.
     */
    protected void notifySelectionChanged(boolean isSelected) {
    }
}
