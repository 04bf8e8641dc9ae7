/*
 * Persists UserDetail account settings in the USER_DETAIL table, whose schema is written by hand.
 * Flags are stored as INTEGER 0 or 1, and the root department and the sub-department list are
 * stored as JSON text via fastjson. Each read offset and bind index is computed from the
 * Properties ordinals (read at offset + ordinal, bind at ordinal + 1), so the ordinals, the CREATE
 * TABLE column order and the cursor layout must agree. Reading is implemented directly in
 * readEntity(Cursor, Object, int); readUserDetail and readEntity(Cursor, int) create a new entity
 * and delegate to it.
 */
package com.cybezo.orm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserDetail;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

public class UserDetailDao extends BaseDao {
    public static final String TABLENAME = "USER_DETAIL";

    /**
     * The flag descriptors declare Boolean, but the table stores INTEGER and the code converts
     * each flag by hand.
     */
    public static class Properties  {

        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property departmentVisible = new Property(1, Boolean.class, "department_visible", false, "DEPARTMENT_VISIBLE");
        public static final Property rootDepartment = new Property(2, String.class, "root_department", false, "ROOT_DEPARTMENT");
        public static final Property departments = new Property(3, String.class, "departments", false, "DEPARTMENTS");
        public static final Property deleteAllowed = new Property(4, Boolean.class, "delete_allowed", false, "DELETE_ALLOWED");
        public static final Property userGroup = new Property(5, String.class, "user_group", false, "USER_GROUP");
        public static final Property isNewDeviceVerificationEnabled
                = new Property(6, Boolean.class, "is_new_device_verification_enabled", false, "IS_NEW_DEVICE_VERIFICATION_ENABLED");
        public static final Property isNewDeviceVerificationEnabledByEnterprise
                = new Property(7, Boolean.class, "is_new_device_verification_enabled_by_enterprise", false, "IS_NEW_DEVICE_VERIFICATION_ENABLED_BY_ENTERPRISE");
        public static final Property isCollabRelatedFunctionsRestricted
                = new Property(8, Boolean.class, "is_collab_related_functions_restricted", false, "IS_COLLAB_RELATED_FUNCTIONS_RESTRICTED");
        public static final Property isDemoUser = new Property(9, Boolean.class, "is_demo_user", false, "IS_DEMO_USER");

    }

    public UserDetailDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // This SQL is written by hand. Its column order must match the UserDetailDao.Properties
        // ordinals, because reads and binds rely on those ordinals.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when an insert leaves it
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'DEPARTMENT_VISIBLE' INTEGER,"
                + "'ROOT_DEPARTMENT' TEXT,"
                + "'DEPARTMENTS' TEXT,"
                + "'DELETE_ALLOWED' INTEGER,"
                + "'USER_GROUP' TEXT,"
                + "'IS_NEW_DEVICE_VERIFICATION_ENABLED' INTEGER,"
                + "'IS_NEW_DEVICE_VERIFICATION_ENABLED_BY_ENTERPRISE' INTEGER,"
                + "'IS_COLLAB_RELATED_FUNCTIONS_RESTRICTED' INTEGER,"
                + "'IS_DEMO_USER' INTEGER);");

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Example: ifExists false gives DROP TABLE 'USER_DETAIL', and execSQL throws if the table
        // is missing.
        db.execSQL(new StringBuilder().append("DROP TABLE ")
                .append(ifExists ? "IF EXISTS " : "").append("'")
                .append(TABLENAME).append("'").toString());
    }

    /**
     * Adds Properties.id.ordinal (0) to offset, so the key is read from the first column of this
     * table's block; NULL gives null.
     */
    public Long readLongKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + Properties.id.ordinal) ? null
                : cursor.getLong(offset + Properties.id.ordinal);
    }

    public Long keyOf(UserDetail entity) {
        return entity != null ? entity.getId() : null;
    }

    protected Long assignKey(UserDetail entity, long newKey) {
        return newKey;
    }

    @Override
    public Object getKey(Object entity) {
        return keyOf((UserDetail) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object object, long newKey) {
        return assignKey((UserDetail) object, newKey);
    }

    /**
     * Writes all ten columns at ordinal + 1. The flags are always bound as 1 or 0. The id, user
     * group and department fields are bound only when present, so after clearBindings they become
     * NULL.
     */
    protected void bindEntity(SQLiteStatement stmt, UserDetail entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(Properties.id.ordinal + 1, id);
        }
        stmt.bindLong(Properties.departmentVisible.ordinal + 1, entity.isDepartment_visible() ? 1l : 0l);

        Department rootDepartment = entity.getRoot_department();
        if (rootDepartment != null) {
            // The department objects are stored as fastjson JSON text and parsed back with the
            // same library in readEntity.
            stmt.bindString(Properties.rootDepartment.ordinal + 1, JSON.toJSONString(rootDepartment));
        }

        ArrayList<Department> subDepartments = entity.getDepartments();
        if (subDepartments != null) {
            stmt.bindString(Properties.departments.ordinal + 1, JSON.toJSONString(subDepartments));
        }

        stmt.bindLong(Properties.deleteAllowed.ordinal + 1, entity.isDelete_allowed() ? 1l : 0l);
        String userGroup = entity.getUser_group();
        if (userGroup != null) {
            stmt.bindString(Properties.userGroup.ordinal + 1, userGroup);
        }

        stmt.bindLong(Properties.isNewDeviceVerificationEnabled.ordinal + 1,
                entity.is_new_device_verification_enabled() ? 1l : 0l);

        stmt.bindLong(Properties.isNewDeviceVerificationEnabledByEnterprise.ordinal + 1,
                entity.is_new_device_verification_enabled_by_enterprise() ? 1l : 0l);

        stmt.bindLong(Properties.isCollabRelatedFunctionsRestricted.ordinal + 1,
                entity.is_collab_related_functions_restricted() ? 1l : 0l);

        stmt.bindLong(Properties.isDemoUser.ordinal + 1, entity.isIs_demo_user() ? 1l : 0l);

    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindEntity(stmt, (UserDetail) entity);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Creates an empty UserDetail and fills it through the overridden readEntity.
     */
    public UserDetail readUserDetail(Cursor cursor, int offset) {
        UserDetail entity = new UserDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Fills an existing UserDetail from the row at offset. Each flag is false when its column is
     * NULL or 0 and true for any other value, such as 1 or 2. The two department fields are set
     * only when their column is present and parses, so refilling an existing entity from NULL
     * columns leaves its previous department values in place.
     */
    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        UserDetail entity = (UserDetail) object;
        entity.setId(cursor.isNull(offset + Properties.id.ordinal) ? null
                : cursor.getLong(offset + Properties.id.ordinal));
        entity.setDepartment_visible(!cursor.isNull(
                offset + Properties.departmentVisible.ordinal) && cursor.getShort(offset + Properties.departmentVisible.ordinal) != 0);

        String rootDepartmentJson = cursor.isNull(offset + Properties.rootDepartment.ordinal) ? null : cursor.getString(offset + Properties.rootDepartment.ordinal);
        if (rootDepartmentJson != null) {
            // Parses the JSON written by bindEntity back into a Department.
            Department department = JSON.parseObject(rootDepartmentJson, Department.class);
            entity.setRoot_department(department);
        }

        String subDepartsJson = cursor.isNull(offset + Properties.departments.ordinal) ? null : cursor.getString(offset + Properties.departments.ordinal);
        if (subDepartsJson != null) {
            // parseArray returns a List, whose elements are copied into a new ArrayList because
            // the entity stores an ArrayList.
            List<Department> subDepartments = JSON.parseArray(subDepartsJson, Department.class);
            if (subDepartments != null) {
                ArrayList<Department> departments = new ArrayList<>();
                departments.addAll(subDepartments);
                entity.setDepartments(departments);
            }
        }

        entity.setDelete_allowed(
                !cursor.isNull(offset + Properties.deleteAllowed.ordinal) && cursor.getShort(
                        offset + Properties.deleteAllowed.ordinal) != 0);


        entity.setUser_group(cursor.isNull(offset + Properties.userGroup.ordinal) ? null : cursor.getString(
                offset + Properties.userGroup.ordinal));

        entity.setIs_new_device_verification_enabled(
                !cursor.isNull(offset + Properties.isNewDeviceVerificationEnabled.ordinal) && cursor.getShort(
                        offset + Properties.isNewDeviceVerificationEnabled.ordinal) != 0);

        entity.setIs_new_device_verification_enabled_by_enterprise(
                !cursor.isNull(offset + Properties.isNewDeviceVerificationEnabledByEnterprise.ordinal) && cursor.getShort(
                        offset + Properties.isNewDeviceVerificationEnabledByEnterprise.ordinal) != 0);

        entity.setIs_collab_related_functions_restricted(
                !cursor.isNull(offset + Properties.isCollabRelatedFunctionsRestricted.ordinal) && cursor.getShort(
                        offset + Properties.isCollabRelatedFunctionsRestricted.ordinal) != 0);

        // Same rule as the other flags, written in inverted form: NULL or 0 gives false, anything
        // else gives true.
        entity.setIs_demo_user(
                cursor.isNull(offset + Properties.isDemoUser.ordinal) || cursor.getShort(
                        offset + Properties.isDemoUser.ordinal) == 0 ? false : true);
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        // Delegates to readLongKey, which adds the id ordinal to offset.
        return readLongKey(cursor, offset);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readUserDetail(cursor, offset);
    }
}
