/*
 * Reads and writes Contact rows in the CONTACT table through the BaseService helpers, using
 * ContactTableBean to convert between Cursor rows or ContentValues and Contact objects. A single
 * shared instance is created lazily, and queries close their cursors in finally blocks. The
 * frequent column acts as a flag that getFlagged reads and clearFrequentFlags resets.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.Contact;
import com.cybezo.orm.common.Condition;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.ContactTableBean;

import java.util.ArrayList;

public class ContactService extends BaseService
{

    private static ContactService instance;

    protected ContactService(Context context)
    {
        super(context);
    }

    /**
     * Only the first call's context is used, and later calls return the existing instance whatever
     * context they pass. synchronized keeps two threads from each building one.
     */
    public static synchronized ContactService getInstance(Context appContext)
    {
        if (instance == null)
            instance = new ContactService(appContext);
        return instance;
    }

    public Contact findById(long id)
    {
        WhereCondition condition = new WhereCondition();
        condition.eq(ContactTableBean.Properties.id.columnName, id);
        Cursor cursor = queryWithConditions("CONTACT", new Condition[]{condition});
        try
        {
            // moveToFirst is false on an empty result, which gives null. If several rows share the
            // id, only the first is converted.
            return cursor.moveToFirst() ? ContactTableBean.toContact(cursor) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    public ArrayList<Contact> getAll()
    {
        ArrayList<Contact> result = new ArrayList<Contact>();
        Cursor cursor = queryAll("CONTACT");
        try
        {
            while (cursor.moveToNext())
            {
                Contact entity = ContactTableBean.toContact(cursor);
                result.add(entity);
            }
        }
        finally
        {
            cursor.close();
        }
        return result;
    }

    public boolean save(Contact contact)
    {
        return insert("CONTACT", ContactTableBean.toContentValues(contact));
    }

    public boolean deleteById(Long id)
    {
        return delete("CONTACT", new WhereCondition().eq(ContactTableBean.Properties.id.columnName, id));
    }

    /**
     * Converts every contact first, then hands the whole list to insertAll in a single call. An
     * empty list still reaches insertAll.
     */
    public boolean saveAll(ArrayList<Contact> contacts)
    {
        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (Contact contact : contacts)
        {
            contentValuesList.add(ContactTableBean.toContentValues(contact));
        }
        return insertAll("CONTACT", contentValuesList);
    }

    public boolean deleteByIds(Long[] ids)
    {
        return delete("CONTACT", new WhereCondition().in(ContactTableBean.Properties.id.columnName, ids));
    }

    public boolean clearFrequentFlags()
    {
        // Runs raw SQL through execSql, turning every frequent = 1 into 0, so a later getFlagged
        // returns an empty list. A thrown SQLException yields false.
        return execSql("update CONTACT set " + ContactTableBean.Properties.frequent.columnName + " = 0 where " + ContactTableBean.Properties.frequent.columnName + " = 1");
    }

    public void clearTable()
    {
        dbHelper.clearTable("CONTACT");
    }

    /**
     * Returns the rows whose frequent column equals 1, in cursor order. With no match it returns
     * an empty list.
     */
    public ArrayList<Contact> getFlagged()
    {
        WhereCondition condition = new WhereCondition().eq(ContactTableBean.Properties.frequent.columnName, 1);
        ArrayList<Contact> result = new ArrayList<Contact>();
        Cursor cursor = queryWithConditions("CONTACT", new Condition[]{condition});
        try
        {
            while (cursor.moveToNext())
            {
                Contact entity = ContactTableBean.toContact(cursor);
                result.add(entity);
            }
        }
        finally
        {
            cursor.close();
        }
        return result;
    }

}
