package com.cybezo.contacts.departmentlist;

import android.view.View;

import com.cybezo.model.department.Department;

/**
 * Click handler for a non-last path item. It reads the holder's listener at click time, so a
 * listener set later still applies; with none set, the click does nothing.
 */
class DepartmentPathTitleHolder$1 implements View.OnClickListener {

    final Department department;
    final int position;
    final DepartmentPathTitleHolder holder;

    DepartmentPathTitleHolder$1(DepartmentPathTitleHolder departmentPathTitleHolder, Department department1, int i) {
        this.holder = departmentPathTitleHolder;
        this.department = department1;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        if (this.holder.onItemClickListener != null) {
            this.holder.onItemClickListener.onItemClick(view, department, position);
        }

    }
}
