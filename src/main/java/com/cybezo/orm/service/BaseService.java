/*
 * Wraps one CybezoDBHelper per service and turns its raw results into booleans for subclasses. The
 * constructor initialises the helper class and builds a helper on the application context.
 * Subclasses then pass table names and Condition objects through the protected query, insert and
 * delete methods, which return either a Cursor the caller must close or a success flag.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.orm.common.Condition;
import com.cybezo.orm.common.CybezoDBHelper;
import com.cybezo.orm.common.QueryCondition;
import com.cybezo.orm.common.WhereCondition;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseService
{
    protected CybezoDBHelper dbHelper;

    protected Context appContext;

    protected BaseService(Context context)
    {
        CybezoDBHelper.init(context);
        // The helper is built on the application context, so the service does not hold the context
        // object it was given.
        appContext = context.getApplicationContext();
        dbHelper = new CybezoDBHelper(appContext);
    }

    protected Cursor queryAll(String sql)
    {
        // Passes an empty Condition array, so the query carries no filter or ordering of its own.
        return dbHelper.query(sql, new Condition[0]);
    }

    protected Cursor queryWithCondition(String sql, QueryCondition condition)
    {
        return dbHelper.query(sql, condition);
    }

    protected Cursor queryWithConditions(String sql, Condition... condition)
    {
        return dbHelper.query(sql, condition);
    }

    protected boolean insert(String table, ContentValues values)
    {
        // A result of -1 from dbHelper.insert maps to false, and any other value maps to true.
        return dbHelper.insert(table, values) != -1;
    }

    protected boolean delete(String table, WhereCondition condition)
    {
        return dbHelper.delete(table, condition);
    }

    public boolean insertAll(String table, List<ContentValues> valuesList)
    {
        return dbHelper.insertAll(table, valuesList) > -1;
    }

    /**
     * Returns true only when execSQL completes without throwing SQLException. The exception is
     * printed and swallowed, so callers see only false.
     */
    public boolean execSql(String sql)
    {
        boolean result = false;
        try
        {
            dbHelper.execSQL(sql);
            result = true;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return result;
    }

}
