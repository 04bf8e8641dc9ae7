/*
 * A vertical LinearLayout that tracks department item rows and reads or sets their check boxes.
 * Each row is a RelativeLayout in itemViews, whose tag is a Long department id and which contains
 * a CheckBox with id group_check. getSelectedDepartmentList resolves every checked row's id to a
 * Department through the root department.
 */
package com.cybezo.contacts.addcontact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybezo.R;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;
import com.cybezo.model.department.Department;

import java.util.ArrayList;
import java.util.Iterator;

public class DepartmentTreeView extends LinearLayout {
    /**
     * Rows are looked up by their Long tag; a row tagged with anything else fails the cast in the
     * loops below.
     */
    private ArrayList<RelativeLayout> itemViews = new ArrayList();
    protected OnPageItemSelectedStateChangedListener pageSelectedListener;
    private Department department;


    public DepartmentTreeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DepartmentTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

    }

    /**
     * Walks every row and, for each checked one, appends department.getDepartment(tagId) to the
     * caller's list. Rows keep their itemViews order.
     */
    public void collectCheckedDepartments(long departmentId, ArrayList<Department> selectedDepartments) {
        Iterator temp = this.itemViews.iterator();

        while (temp.hasNext()) {
            View child = (View) temp.next();
            if (this.isItemChecked(child)) {
                selectedDepartments.add(department.getDepartment(((Long) child.getTag()).longValue()));
            }
        }

    }

    /**
     * Sets the check box of every row whose tag equals departmentId. Duplicate tags are all
     * updated, and an unknown id changes nothing.
     */
    public void setItemChecked(long departmentId, boolean check) {
        Iterator iterator = itemViews.iterator();
        while (iterator.hasNext()) {
            View child = (View) iterator.next();
            if (departmentId == ((Long) child.getTag()).longValue()) {
                ((CheckBox) child.findViewById(R.id.group_check)).setChecked(check);
            }
        }
    }

    public boolean isItemChecked(View view) {

        CheckBox cb = ((CheckBox) view.findViewById(R.id.group_check));
        return cb.isChecked();
    }

    /**
     * Returns null when no root department is set, otherwise a new list, which is empty when
     * nothing is checked.
     */
    public ArrayList<Department> getSelectedDepartmentList() {
        ArrayList selectedDepartments = null;
        if (this.department != null) {
            selectedDepartments = new ArrayList();
            collectCheckedDepartments(department.getId(), selectedDepartments);
        }
        return selectedDepartments;
    }

    public void setChecked(long id) {
        setItemChecked(id, true);
    }

    public void setChildenUnChecked(long id) {
        setItemChecked(id, false);
    }

    public void setOnPageItemSelectedStateChangedListener(OnPageItemSelectedStateChangedListener l) {
        this.pageSelectedListener = l;
    }
}
