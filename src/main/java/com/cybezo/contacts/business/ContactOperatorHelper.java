/*
 * Fetches department data from NetworkManager inside a TaskBuilder background task. Both public
 * methods go through start, which checks the callback's isValid first and fetches one department
 * by id. When asked, it then walks the department's children with loadChildren, and finally calls
 * onFailure or onSuccess. Network errors are not thrown: a shared handler records them in a
 * one-slot array, and that slot decides which callback runs.
 */
package com.cybezo.contacts.business;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.model.department.Department;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;

import java.util.ArrayList;

/**
 * Loads departments off the UI thread; the callback hears on that worker thread.
 */
public class ContactOperatorHelper {

    public interface OperatorCallBack<T> {
        void onFailure(NetworkException exception);

        /**
         * False: the load does not start.
         */
        boolean isValid();

        /**
         * start ignores the boolean this returns.
         */
        boolean onSuccess(T result);
    }

    /**
     * The enterprise's top department; with allLevels, every sub-department down the tree.
     */
    public static void loadDepartmentTree(final Context context, final boolean allLevels, final OperatorCallBack callBack) {
        // Id 0 asks for the top department.
        start(context, 0, allLevels, callBack);
    }

    /**
     * The department (0: the top one) with its sub-departments.
     */
    public static void fetchDepartment(Context context, long departmentId, OperatorCallBack<Department> callBack) {
        start(context, departmentId, false, callBack);
    }

    private static void start(final Context context, final long departmentId, final boolean allLevels, final OperatorCallBack callBack) {
        if (!callBack.isValid()) {
            return;
        }
        TaskBuilder.getInstance().start(new BaseProcessable() {
            @Override
            protected Object doInBackground(Bundle bundle) {
                // The one-element array lets the anonymous handler write an error that this method
                // reads afterwards, since a captured local cannot be reassigned.
                final NetworkException[] error = new NetworkException[1];
                ExceptionHandleCallBack handler = new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException exception) {
                        error[0] = exception;
                        return true;
                    }
                };
                Department department = NetworkManager.getInstance(context).getDepartmentInfo(departmentId, handler);
                // The tree is walked only when the first fetch returned a department; otherwise
                // the children stay as the first response gave them.
                if (department != null && allLevels) {
                    loadChildren(context, department, handler);
                }
                // An error anywhere in the walk, even deep in the tree, means onFailure with the
                // last error recorded, and the partly loaded tree is not delivered.
                if (error[0] != null) {
                    callBack.onFailure(error[0]);
                } else {
                    callBack.onSuccess(department);
                }
                return null;
            }
        }, null);
    }

    private static void loadChildren(Context context, Department department, ExceptionHandleCallBack handler) {
        ArrayList<Department> children = department.getChildren();
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            // Only children flagged as having sub-departments are fetched again; leaves keep their
            // entry from the parent's list.
            if (children.get(i).has_children_departments()) {
                Department child = NetworkManager.getInstance(context).getDepartmentInfo(children.get(i).getId(), handler);
                if (child != null) {
                    // The child is loaded down its own subtree before it replaces the entry, so
                    // the parent ends up holding the fully loaded child. A null fetch leaves the
                    // old entry in place. There is one request per department with
                    // sub-departments.
                    loadChildren(context, child, handler);
                    children.set(i, child);
                }
            }
        }
    }
}
