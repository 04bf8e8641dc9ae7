package com.cybezo.contacts.addcontact.fragment;

import android.os.Bundle;

import com.cybezo.model.DataTypes;
import com.cybezo.taskpoll.BaseProcessable;

public class CollabAtDepartmentListFragment$DepartmentListLoader extends BaseProcessable {
    final CollabAtDepartmentListFragment fragment;

    protected CollabAtDepartmentListFragment$DepartmentListLoader(CollabAtDepartmentListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Bundle arg) {
        String keywords = arg.getString("keywords");
        DataTypes.ContactsItemBundle result = fragment.fetchDepartments(keywords);
        // Never returns null, so onDepartmentsLoaded always gets a bundle. Its departments may
        // still be null, which shows the empty page.
        if (result == null) {
            result = new DataTypes.ContactsItemBundle();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Object data) {
        // Results are dropped once the fragment is detached or the activity is finishing;
        // otherwise views are updated on the UI thread.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
            return;
        fragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DataTypes.ContactsItemBundle bundle = (DataTypes.ContactsItemBundle) data;
                fragment.onDepartmentsLoaded(bundle);
            }
        });
    }
}
