/*
 * Maps Department objects to rows of the DEPARTMENT table for greenDAO. createTable hands the
 * Properties to BaseDao.CreateSqlBuilder, which orders the columns by ordinal; readFields finds
 * each value at ordinal plus cursor offset, and bindFields at ordinal plus one for 1-based
 * statement parameters. The greenDAO hooks readEntity, getKey, bindValues, readKey and
 * updateKeyAfterInsert each forward to a same-purpose helper here. The director is kept as a JSON
 * string and converted to and from User with fastjson.
 */
package com.cybezo.orm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Department to the DEPARTMENT table. Each column's position is its property's ordinal, as
 * fixed in DepartmentDao.Properties.
 */
public class DepartmentDao extends BaseDao<Department, Long> {
    public static final String TABLENAME = "DEPARTMENT";

    /**
     * Ordinals run 0 to 7 with no gaps, because readFields and bindFields compute cursor columns
     * and bind slots from them; only id is flagged primary key, which is what findFirst in BaseDao
     * checks.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property name = new Property(1, String.class, "name", false, "NAME");
        public static final Property path = new Property(2, String.class, "path", false, "PATH");
        public static final Property userCount = new Property(3, Integer.class, "user_count", false, "USER_COUNT");
        public static final Property parentId = new Property(4, Long.class, "parent_id", false, "PARENT_ID");
        public static final Property groupId = new Property(5, Long.class, "group_id", false, "GROUP_ID");
        public static final Property director = new Property(6, String.class, "director", false, "DIRECTOR");
        public static final Property pathIds = new Property(7, String.class, "path_ids", false, "PATH_IDS");
    }

    public DepartmentDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        final String sql = new BaseDao.CreateSqlBuilder(TABLENAME)
                .addProperty(Properties.id)
                .addProperty(Properties.name)
                .addProperty(Properties.path)
                .addProperty(Properties.userCount)
                .addProperty(Properties.parentId)
                .addProperty(Properties.groupId)
                .addProperty(Properties.director)
                .addProperty(Properties.pathIds)
                .toSql(ifNotExists);
        db.execSQL(sql);
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS 'DEPARTMENT'.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected Department readEntity(Cursor cursor, int offset) {
        return createEntity(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Department entity, int offset) {
        readFields(cursor, entity, offset);
    }

    protected Department createEntity(Cursor cursor, int offset) {
        Department department = new Department();
        readFields(cursor, department, offset);
        return department;
    }

    protected Long keyOf(Department department) {
        return department != null ? department.getId() : null;
    }

    /**
     * The SQLite row id is returned as the key; the entity itself is not changed here.
     */
    protected Long keyAfterInsert(Department department, long rowId) {
        // 未知生成key，直接返回rowId
        return rowId;
    }

    @Override
    protected Long getKey(Department object) {
        return keyOf(object);
    }

    @Override
    protected Long updateKeyAfterInsert(Department object, long rowId) {
        return keyAfterInsert(object, rowId);
    }

    /**
     * Reads a row starting at column offset, so with offset 0 the name comes from column 1 and
     * with offset 8 from column 9. NULL id and text columns become null, while NULL counts and
     * foreign ids become 0.
     */
    protected void readFields(Cursor cursor, Department department, int offset) {
        department.setId(cursor.isNull(Properties.id.ordinal + offset) ? null : cursor.getLong(Properties.id.ordinal + offset));
        department.setName(cursor.isNull(Properties.name.ordinal + offset) ? null : cursor.getString(Properties.name.ordinal + offset));
        department.setPath(cursor.isNull(Properties.path.ordinal + offset) ? null : cursor.getString(Properties.path.ordinal + offset));
        department.setUser_count(cursor.isNull(Properties.userCount.ordinal + offset) ? 0 : cursor.getInt(Properties.userCount.ordinal + offset));
        department.setParent_id(cursor.isNull(Properties.parentId.ordinal + offset) ? 0 : cursor.getLong(Properties.parentId.ordinal + offset));
        department.setGroup_id(cursor.isNull(Properties.groupId.ordinal + offset) ? 0 : cursor.getLong(Properties.groupId.ordinal + offset));
        // The director column holds a User as JSON; a NULL column passes null to fastjson instead
        // of a string.
        department.setDirector(JSON.parseObject(cursor.isNull(Properties.director.ordinal + offset) ? null : cursor.getString(Properties.director.ordinal + offset), User.class));
        department.setPath_ids(cursor.isNull(Properties.pathIds.ordinal + offset) ? null : cursor.getString(Properties.pathIds.ordinal + offset));
    }

    protected void bindFields(SQLiteStatement stmt, Department department) {
        // Clearing first resets every slot to NULL, so any field skipped below is stored as NULL
        // rather than as a value left from the previous entity.
        stmt.clearBindings();

        // Only a positive id is bound; zero or negative leaves slot 1 NULL.
        final long id = department.getId();
        if (id > 0) {
            stmt.bindLong(Properties.id.ordinal + 1, id);
        }

        final String name = department.getName();
        if (name != null) {
            stmt.bindString(Properties.name.ordinal + 1, name);
        }

        final String path = department.getPath();
        if (path != null) {
            stmt.bindString(Properties.path.ordinal + 1, path);
        }

        // The count and both foreign ids are primitives, so they are always bound, including 0.
        final int userCount = department.getUser_count();
        stmt.bindLong(Properties.userCount.ordinal + 1, userCount);

        final long parentId = department.getParent_id();
        stmt.bindLong(Properties.parentId.ordinal + 1, parentId);

        final long groupId = department.getGroup_id();
        stmt.bindLong(Properties.groupId.ordinal + 1, groupId);

        final User director = department.getDirector();
        if (director != null) {
            // The director is serialized to JSON so readFields can parse it back into a User.
            stmt.bindString(Properties.director.ordinal + 1, JSON.toJSONString(director));
        }

        final String pathIds = department.getPath_ids();
        if (pathIds != null) {
            stmt.bindString(Properties.pathIds.ordinal + 1, pathIds);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Department department) {
        bindFields(stmt, department);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return readKeyAt(cursor, offset);
    }

    protected Long readKeyAt(Cursor cursor, int offset) {
        // offset points straight at the key column, which is ordinal 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
