/*
 * Stores contact details in the USER_DETAIL table and keeps it in step with a contact list.
 * Lookups convert rows with UserDetailTableBean and close their cursor in finally blocks.
 * removeMissingContacts reads every stored user and deletes those whose id is absent from the
 * given contacts.
 */
package com.cybezo.orm.service;

import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.UserDetailTableBean;

import java.util.ArrayList;
import java.util.List;

public class UserDetailService extends BaseService {

    private static UserDetailService instance = null;

    protected UserDetailService(Context context) {
        super(context);
    }

    public synchronized static UserDetailService getInstance(Context appContext) {
        if (instance == null) {
            instance = new UserDetailService(appContext);
        }
        return instance;
    }

    public UserDetail getById(long id) {
        // Returns null when no row has this id; only the first matching row is converted.
        Cursor cursor = queryWithConditions("USER_DETAIL", new WhereCondition().eq(UserDetailTableBean.Properties.Id.columnName, id));
        try {
            if (cursor.moveToFirst()) {
                return UserDetailTableBean.fromCursor(cursor);
            } else return null;
        } finally {
            cursor.close();
        }
    }

    public ArrayList<UserDetail> getAllUsers() {
        ArrayList<UserDetail> users = new ArrayList<UserDetail>();
        Cursor cursor = queryAll("USER_DETAIL");
        try {
            while (cursor.moveToNext()) {
                users.add(UserDetailTableBean.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    public void insertUser(UserDetail user) {
        // The insert result is discarded, so the caller cannot tell whether the row was stored.
        insert("USER_DETAIL", UserDetailTableBean.toContentValues(user));
    }

    public void removeMissingContacts(List<Contact> contacts) {
        ArrayList<UserDetail> users = getAllUsers();
        // With nothing stored there is nothing to prune.
        if (users == null || users.size() <= 0) {
            return;
        }

        ArrayList<Long> ids = new ArrayList<Long>();
        // An empty contact list leaves ids empty, so every stored user ends up deleted.
        for (Contact contact : contacts) {
            ids.add(contact.getId());
        }
        ArrayList<Long> missedIds = new ArrayList<Long>();
        for (UserDetail detail : users) {
            // contains is a linear scan of a list, so this loop costs users times contacts
            // comparisons.
            if (!ids.contains(detail.getId())) {
                missedIds.add(detail.getId());
            }
        }
        delete("USER_DETAIL", new WhereCondition().in(UserDetailTableBean.Properties.Id.columnName, missedIds.toArray()));
    }

    public void clear() {
        dbHelper.clearTable("USER_DETAIL");
    }


}
