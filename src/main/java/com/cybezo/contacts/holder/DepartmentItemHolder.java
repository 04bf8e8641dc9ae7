package com.cybezo.contacts.holder;

import android.view.View;

import com.cybezo.contacts.DepartmentItem;
import com.cybezo.model.department.Department;

/**
 * Binds a DepartmentItem row of a department list: the name opens the detail, the row body and
 * the check box act as their listeners say.
 */
public class DepartmentItemHolder {
    public final DepartmentItem item;
    public Department department;

    public DepartmentItemHolder(DepartmentItem item) {
        this.item = item;
        item.setTag(this);
    }

    public void bind(Department department, boolean checked) {
        this.department = department;
        item.setDepartmentInfo(department.getName(), department.getUser_count(), false, 0);
        item.setChecked(checked);
        item.setOnGroupNameClickedListener(null);
        item.setOnClickListener(null);
        item.setClickable(false);
    }

    public void setOnDetailClickListener(View.OnClickListener listener) {
        item.setOnGroupNameClickedListener(listener);
    }

    public void setOnContentClickListener(View.OnClickListener listener) {
        item.setOnClickListener(listener);
    }

    public void setOnCheckClickListener(View.OnClickListener listener) {
        item.setCheckBoxClickedListener(listener);
    }
}
