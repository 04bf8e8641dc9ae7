package com.cybezo.contacts.addcontact.fragment;

import android.content.Context;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.adapter.DepartmentSelectedListAdapter;
import com.cybezo.contacts.holder.DepartmentItemHolder;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;
import com.cybezo.utils.SettingProvider;

/**
 * Selection adapter for CollabAtDepartmentListFragment. Toggles go through fragment.adapter, which
 * is this instance once initViews has run.
 */
class CollabAtDepartmentListFragment$CollabAtDepartmentListAdapter extends DepartmentSelectedListAdapter {
    final CollabAtDepartmentListFragment fragment;

    public CollabAtDepartmentListFragment$CollabAtDepartmentListAdapter(CollabAtDepartmentListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void bindDepartment(DepartmentItemHolder holder, final Department department) {
        final View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.adapter.toggleSelection(department);
            }
        };
        UserInfo user = SettingProvider.getUserInfo(fragment.getActivity());
        // For a non-personal user in the department's own enterprise, tapping the row body opens
        // the department's detail; otherwise the body toggles selection. The check box toggles in
        // both cases.
        if (user != null && (!user.isPersonal_user())
                && (department.getEnterprise_id()==user.getEnterprise_id())) {
            holder.setOnDetailClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.gotoDepartment(fragment.getActivity(), department.getId(), false);
                }
            });
        } else {
            holder.setOnContentClickListener(l);
        }
        holder.setOnCheckClickListener(l);
    }

    @Override
    protected void onSelectionChanged(boolean changed) {
        // searchContentListener is called without a null check, so it must be set before the
        // selection can change.
        if (selectedItems.size() > 0) {
            fragment.searchContentListener.onSelectStateChanged(true);
        } else {
            fragment.searchContentListener.onSelectStateChanged(false);
        }
        if (fragment.itemSelectedListener != null) {
            fragment.itemSelectedListener.onItemSelectedStateChanged(selectedItems.size(),  changed);
        }
    }
}
