/*
 * Maps Department objects to and from the DEPARTMENT table through BaseService, using
 * DepartmentTableBean for the Cursor and ContentValues conversions. One lazily created instance is
 * shared, and reads close their cursor in a finally block.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.department.Department;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.DepartmentTableBean;

import java.util.ArrayList;

public class DepartmentService extends BaseService
{

    private static DepartmentService instance;

    protected DepartmentService(Context context)
    {
        super(context);
    }

    /**
     * Later calls return the first instance regardless of the context they pass.
     */
    public static synchronized DepartmentService getInstance(Context appContext)
    {
        if (instance == null)
            instance = new DepartmentService(appContext);
        return instance;
    }

    /**
     * Returns every department whose parentId column equals parentId, in the order the cursor
     * yields them. No match gives an empty list.
     */
    public ArrayList<Department> findByParentId(Long parentId)
    {
        ArrayList<Department> list = new ArrayList<Department>();
        Cursor cursor = queryWithConditions("DEPARTMENT", new WhereCondition().eq(DepartmentTableBean.Properties.parentId.columnName, parentId));
        try
        {
            while (cursor.moveToNext())
            {
                list.add(DepartmentTableBean.toDepartment(cursor));
            }
        }
        finally
        {
            cursor.close();
        }
        return list;
    }

    public void clearTable()
    {
        dbHelper.clearTable("DEPARTMENT");
    }

    /**
     * The condition uses the parentId column, so deleteById(7) removes every department whose
     * parentId is 7.
     */
    public boolean deleteById(long parentId)
    {
        return delete("DEPARTMENT", new WhereCondition().eq(DepartmentTableBean.Properties.parentId.columnName, parentId));
    }

    public boolean save(Department department)
    {
        return insert("DEPARTMENT", DepartmentTableBean.toContentValues(department));
    }

    public boolean saveAll(ArrayList<Department> departments)
    {
        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (Department department : departments)
        {
            contentValuesList.add(DepartmentTableBean.toContentValues(department));
        }
        return insertAll("DEPARTMENT", contentValuesList);
    }

    /**
     * Uses the id column with an in condition, removing each department whose id is among ids.
     */
    public boolean deleteByIds(Long... ids)
    {
        return delete("DEPARTMENT", new WhereCondition().in(DepartmentTableBean.Properties.id.columnName, ids));
    }

}
