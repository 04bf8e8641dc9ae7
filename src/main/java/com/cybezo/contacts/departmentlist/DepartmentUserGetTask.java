/*
 * Fetches a department and its contacts from the network in the background, stores them locally
 * and hands them to a subclass. doInBackground runs loadData, which keeps its results in fields,
 * and onPostExecute passes those fields to onDataLoaded. Because the two phases share these
 * fields, onDataLoaded sees null lists and hasMore false for any fetch that failed.
 */
package com.cybezo.contacts.departmentlist;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.service.ContactService;
import com.cybezo.orm.service.DepartmentService;
import com.cybezo.sort.Sort;
import com.cybezo.taskpoll.BaseProcessable;

import java.util.ArrayList;
import java.util.Collections;

public abstract class DepartmentUserGetTask extends BaseProcessable implements ExceptionHandleCallBack {
    private ArrayList<Contact> contacts;
    private ArrayList<Department> children;
    private Department department;
    private boolean hasMore;
    private BaseActivity activity;
    /**
     * Sorts child departments by name in ascending order.
     */
    private Sort<Department> sorter = new Sort<Department>(Sort.Type.name, Sort.Order.asc) {
        @Override
        protected String getValue(Department item) {
            return item.getName();
        }
    };

    public DepartmentUserGetTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Bundle bundle) {
        return loadData(bundle);
    }

    /**
     * A null result is treated the same as false.
     */
    protected void onTaskResult(Boolean o) {
        onDataLoaded(o != null && o, department, children, contacts, hasMore);
    }

    @Override
    protected void onPostExecute(Object o) {
        onTaskResult((Boolean) o);
    }

    protected abstract void onDataLoaded(boolean o, Department department, ArrayList<Department> children, ArrayList<Contact> users, boolean hasMore);

    /**
     * Returns false only for a null bundle; otherwise it returns true even when both fetches fail,
     * so onDataLoaded must check the lists for null.
     */
    protected Boolean loadData(Bundle bundle) {
        if (bundle == null)
            return false;
        DepartmentService service = DepartmentService.getInstance(activity);
        long deptId = bundle.getLong("department_id");
        // A negative id is clamped to 0, so -1 requests department 0.
        if (deptId < 0) {
            deptId = 0;
        }
        department = NetworkManager.getInstance((Context) activity).getDepartmentInfo(deptId, this);
        if (department != null) {
            children = department.getChildren();
            service.save(department);
            service.deleteById(department.getId());
            service.saveAll(children);
        }
        // Only the in-memory list is sorted, after it has been saved, so the stored records are
        // not reordered.
        if (children != null) {
            Collections.sort(children, sorter.getComparator());
        }
        // Uses the id the server returned, falling back to the requested id when the department
        // fetch returned null.
        long newDpId = (department != null ? department.getId() : deptId);
        DataTypes.DepartmentContactsBundle contactsBundle = NetworkManager.getInstance((Context) activity).getDepartmentContacts(newDpId, true, this);
        if (contactsBundle != null && contactsBundle.success) {
            contacts = contactsBundle.users;
            hasMore = contactsBundle.has_more;
            ContactService contactService = ContactService.getInstance(activity);
            contactService.saveAll(contacts);
        }
        return true;
    }
}
