package com.cybezo.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;

/**
 * Row of one department in the pickers: check box, open/closed mark, name, user count and a
 * spinner while its sub-departments load. Indented by its level in the tree.
 */
public class DepartmentItem extends LinearLayout {
    private final CheckBox check;
    private final View expandIcon;
    private final TextView name;
    private final TextView userCount;
    private final View loading;

    public DepartmentItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        setMinimumHeight(SystemHelper.dip2px(context, 48));
        LayoutInflater.from(context).inflate(R.layout.department_item, this);
        check = (CheckBox) findViewById(R.id.group_check);
        expandIcon = findViewById(R.id.expand_icon);
        name = (TextView) findViewById(R.id.group_name);
        userCount = (TextView) findViewById(R.id.user_count);
        loading = findViewById(R.id.loading);
    }

    public void setDepartmentInfo(String departmentName, int users, boolean hasChildren, int level) {
        name.setText(departmentName);
        userCount.setText(users + "人");
        expandIcon.setVisibility(hasChildren ? VISIBLE : INVISIBLE);
        int offset = SystemHelper.dip2px(getContext(), 12);
        setPadding(offset + offset * Math.max(0, level), 0, offset, 0);
    }

    public void setExpanded(boolean expanded) {
        expandIcon.setRotation(expanded ? 90 : 0);
    }

    public void setIsLoading(boolean isLoading) {
        loading.setVisibility(isLoading ? VISIBLE : GONE);
    }

    public void setCheckboxEnable(boolean enable) {
        check.setEnabled(enable);
    }

    public void setChecked(boolean checked) {
        check.setChecked(checked);
    }

    public boolean isChecked() {
        return check.isChecked();
    }

    /**
     * The check box's own click; it toggles nothing by itself.
     */
    public void setCheckBoxClickedListener(final OnClickListener listener) {
        check.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box already flipped itself; the listener flips it from the state before.
                check.setChecked(!check.isChecked());
                listener.onClick(v);
            }
        });
    }

    public void setOnGroupNameClickedListener(OnClickListener listener) {
        name.setOnClickListener(listener);
    }
}
