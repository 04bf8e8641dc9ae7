/*
 * Shows a flat list of departments that can be picked. setDepartments copies the departments
 * shown, and selectedItems holds the picked ones, matched through List.remove and contains, which
 * use equals. getView builds or reuses a DepartmentItem with its DepartmentItemHolder, binds the
 * name and check, then leaves the listeners to the subclass's bindDepartment. A tap passed to
 * onItemClick toggles that row's department, and onSelectionChanged reports the result.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybezo.contacts.DepartmentItem;
import com.cybezo.contacts.holder.DepartmentItemHolder;
import com.cybezo.model.department.Department;

import java.util.ArrayList;

/**
 * A flat list of departments that can be picked; the picks are kept by department (equal ids).
 */
public abstract class DepartmentSelectedListAdapter extends BaseAdapter {
    protected final Context context;
    protected ArrayList<Department> departments = new ArrayList<Department>();
    protected ArrayList<Department> selectedItems = new ArrayList<Department>();

    public DepartmentSelectedListAdapter(Context context) {
        this.context = context;
    }

    public void setDepartments(ArrayList<Department> departments) {
        this.departments = new ArrayList<Department>(departments);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so a caller's change to it changes the checks
     * shown.
     */
    public ArrayList<Department> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(ArrayList<Department> selected) {
        // Null yields an empty pick list; anything else is copied.
        selectedItems = selected == null ? new ArrayList<Department>() : new ArrayList<Department>(selected);
        notifyDataSetChanged();
    }

    /**
     * Picks the department, or drops it when it was picked.
     */
    public void toggleSelection(Department department) {
        // remove returns true when the department was there, so selected is true only when it was
        // absent. A new pick is added at the end, and one toggle removes only one equal entry.
        boolean selected = !selectedItems.remove(department);
        if (selected) {
            selectedItems.add(department);
        }
        notifyDataSetChanged();
        onSelectionChanged(selected);
    }

    /**
     * A tap on the row view.
     */
    public void onItemClick(View view) {
        if (view.getTag() instanceof DepartmentItemHolder) {
            toggleSelection(((DepartmentItemHolder) view.getTag()).department);
        }
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Department getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The department's id serves as the row id.
        return departments.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row carries its holder in the tag, which DepartmentItemHolder's constructor
        // sets; a fresh row gets a new DepartmentItem and holder.
        DepartmentItemHolder holder = convertView != null ? (DepartmentItemHolder) convertView.getTag()
                : new DepartmentItemHolder(new DepartmentItem(context));
        Department department = getItem(position);
        // bind clears the row's listeners, so bindDepartment has to set them again on every call.
        holder.bind(department, selectedItems.contains(department));
        bindDepartment(holder, department);
        return holder.item;
    }

    /**
     * Sets the row's listeners.
     */
    protected abstract void bindDepartment(DepartmentItemHolder holder, Department department);

    /**
     * Called after a pick changed; selected tells whether the department is now picked.
     */
    protected void onSelectionChanged(boolean selected) {
    }
}
