/*
 * Turns Department objects into ContentValues rows of the DEPARTMENT table and turns cursor rows
 * back into them. getAllProperties fixes the column order that createTableSql builds, and
 * toDepartment reads columns by that order. The director goes through fastjson: toJSONString on
 * write and parseObject into a User on read.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps departments to and from rows of the DEPARTMENT table. The director is kept as JSON text.
 */
public class DepartmentTableBean extends BaseTableBean {

    /**
     * The ordinals 0 to 7 must match the order of getAllProperties. director is declared String,
     * so createTableSql gives its JSON a TEXT column, while the Long and Integer properties become
     * INTEGER.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
        public final static Property userCount = new Property(3, Integer.class, "user_count", false, "USER_COUNT");
        public final static Property parentId = new Property(4, Long.class, "parent_id", false, "PARENT_ID");
        public final static Property groupId = new Property(5, Long.class, "group_id", false, "GROUP_ID");
        public final static Property director = new Property(6, String.class, "director", false, "DIRECTOR");
        public final static Property pathIds = new Property(7, String.class, "path_ids", false, "PATH_IDS");
    }

    @Override
    public String getTableName() {
        return "DEPARTMENT";
    }

    /**
     * The order of this list is also the column order of CREATE TABLE. Tables are only created
     * when absent, so a new column here reaches installed databases only after DB_VERSION rises
     * and onUpgrade rebuilds them.
     */
    @Override
    public List<Property> getAllProperties() {
        List<Property> list = new ArrayList<>();
        list.add(Properties.id);
        list.add(Properties.name);
        list.add(Properties.path);
        list.add(Properties.userCount);
        list.add(Properties.parentId);
        list.add(Properties.groupId);
        list.add(Properties.director);
        list.add(Properties.pathIds);
        return list;
    }

    /**
     * Every column is written, so an insert with CONFLICT_REPLACE replaces the whole stored row
     * that has the same id.
     */
    public static ContentValues toContentValues(Department department) {
        ContentValues values = new ContentValues();
        values.put(Properties.id.columnName, department.getId());
        values.put(Properties.name.columnName, department.getName());
        values.put(Properties.path.columnName, department.getPath());
        values.put(Properties.userCount.columnName, department.getUser_count());
        values.put(Properties.parentId.columnName, department.getParent_id());
        values.put(Properties.groupId.columnName, department.getGroup_id());
        values.put(Properties.director.columnName, JSON.toJSONString(department.getDirector()));
        values.put(Properties.pathIds.columnName, department.getPath_ids());
        return values;
    }

    /**
     * Reads columns by position, so the cursor must hold every column in ordinal order.
     */
    public static Department toDepartment(Cursor cursor) {
        Department department = new Department();
        department.setId(cursor.getLong(Properties.id.ordinal));
        department.setName(cursor.getString(Properties.name.ordinal));
        department.setPath(cursor.getString(Properties.path.ordinal));
        department.setUser_count(cursor.getInt(Properties.userCount.ordinal));
        department.setParent_id(cursor.getLong(Properties.parentId.ordinal));
        department.setGroup_id(cursor.getLong(Properties.groupId.ordinal));
        // The director text written by toContentValues is parsed back here as a User object.
        department.setDirector(JSON.parseObject(cursor.getString(Properties.director.ordinal), User.class));
        department.setPath_ids(cursor.getString(Properties.pathIds.ordinal));
        return department;
    }
}
