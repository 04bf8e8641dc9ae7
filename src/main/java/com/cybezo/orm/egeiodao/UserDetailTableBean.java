/*
 * Converts UserDetail objects to ContentValues and back from cursor rows, with columns named and
 * ordered by the Properties holder. The id is always written, so the caller supplies the row key.
 * The root department and the department list are written as fastjson text and parsed back into
 * Department objects. The six flags go in as Booleans and come back by comparing each integer with
 * 1. fromCursor reads by fixed ordinal, so the cursor must list the columns in getAllProperties
 * order.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps user details to and from rows of the USER_DETAIL table. The departments are kept as JSON
 * text, the flags as 0 or 1.
 */
public class UserDetailTableBean extends BaseTableBean {

    /**
     * Six of these columns are flags, two hold JSON, and the rest are the key and the group
     * string. Ordinals must stay in step with getAllProperties.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DepartmentVisible = new Property(1, Boolean.class, "department_visible", false, "DEPARTMENT_VISIBLE");
        public final static Property RootDepartment = new Property(2, String.class, "root_department", false, "ROOT_DEPARTMENT");
        public final static Property Departments = new Property(3, String.class, "departments", false, "DEPARTMENTS");
        public final static Property DeleteAllowed = new Property(4, Boolean.class, "delete_allowed", false, "DELETE_ALLOWED");
        public final static Property UserGroup = new Property(5, String.class, "user_group", false, "USER_GROUP");
        public final static Property IsNewDeviceVerificationEnabled = new Property(6, Boolean.class, "is_new_device_verification_enabled", false, "IS_NEW_DEVICE_VERIFICATION_ENABLED");
        public final static Property IsNewDeviceVerificationEnabledByEnterprise = new Property(7, Boolean.class, "is_new_device_verification_enabled_by_enterprise", false, "IS_NEW_DEVICE_VERIFICATION_ENABLED_BY_ENTERPRISE");
        public final static Property IsCollabRelatedFunctionsRestricted = new Property(8, Boolean.class, "is_collab_related_functions_restricted", false, "IS_COLLAB_RELATED_FUNCTIONS_RESTRICTED");
        public final static Property IsDemoUser = new Property(9, Boolean.class, "is_demo_user", false, "IS_DEMO_USER");
    }

    @Override
    public String getTableName() {
        return "USER_DETAIL";
    }

    @Override
    public List<Property> getAllProperties() {
        List<Property> list = new ArrayList<>();
        list.add(Properties.Id);
        list.add(Properties.DepartmentVisible);
        list.add(Properties.RootDepartment);
        list.add(Properties.Departments);
        list.add(Properties.DeleteAllowed);
        list.add(Properties.UserGroup);
        list.add(Properties.IsNewDeviceVerificationEnabled);
        list.add(Properties.IsNewDeviceVerificationEnabledByEnterprise);
        list.add(Properties.IsCollabRelatedFunctionsRestricted);
        list.add(Properties.IsDemoUser);
        return list;
    }

    public static ContentValues toContentValues(UserDetail user) {
        ContentValues values = new ContentValues();
        // The id is put unconditionally, unlike the optional keys in LocalHosTableBean and
        // OfflineTableBean.
        values.put(Properties.Id.columnName, user.getId());
        values.put(Properties.DepartmentVisible.columnName, user.isDepartment_visible());
        // The root department is flattened to one JSON object string, and the departments list
        // below to a JSON array string.
        values.put(Properties.RootDepartment.columnName, JSON.toJSONString(user.getRoot_department()));
        values.put(Properties.Departments.columnName, JSON.toJSONString(user.getDepartments()));
        values.put(Properties.DeleteAllowed.columnName, user.isDelete_allowed());
        values.put(Properties.UserGroup.columnName, user.getUser_group());
        // Each Boolean is stored by SQLite as 1 or 0, and fromCursor reads it back with == 1.
        values.put(Properties.IsNewDeviceVerificationEnabled.columnName, user.is_new_device_verification_enabled());
        values.put(Properties.IsNewDeviceVerificationEnabledByEnterprise.columnName, user.is_new_device_verification_enabled_by_enterprise());
        values.put(Properties.IsCollabRelatedFunctionsRestricted.columnName, user.is_collab_related_functions_restricted());
        values.put(Properties.IsDemoUser.columnName, user.isIs_demo_user());
        return values;
    }

    public static UserDetail fromCursor(Cursor cursor) {
        UserDetail user = new UserDetail();
        user.setId(cursor.getLong(Properties.Id.ordinal));
        // Any stored value other than 1, including 0, reads as false.
        user.setDepartment_visible(cursor.getInt(Properties.DepartmentVisible.ordinal) == 1);
        // The root department text is parsed into a new Department instance.
        user.setRoot_department(JSON.parseObject(cursor.getString(Properties.RootDepartment.ordinal), Department.class));
        // The departments text is parsed as an array of Department objects.
        List<Department> departments = JSON.parseArray(cursor.getString(Properties.Departments.ordinal), Department.class);
        // A null parse result keeps departments null rather than empty. Otherwise the parsed list
        // is copied into a new ArrayList.
        user.setDepartments(departments != null ? new ArrayList<Department>(departments) : null);
        user.setDelete_allowed(cursor.getInt(Properties.DeleteAllowed.ordinal) == 1);
        user.setUser_group(cursor.getString(Properties.UserGroup.ordinal));
        user.setIs_new_device_verification_enabled(cursor.getInt(Properties.IsNewDeviceVerificationEnabled.ordinal) == 1);
        user.setIs_new_device_verification_enabled_by_enterprise(cursor.getInt(Properties.IsNewDeviceVerificationEnabledByEnterprise.ordinal) == 1);
        user.setIs_collab_related_functions_restricted(cursor.getInt(Properties.IsCollabRelatedFunctionsRestricted.ordinal) == 1);
        // The demo-user flag is the last column, at ordinal 9.
        user.setIs_demo_user(cursor.getInt(Properties.IsDemoUser.ordinal) == 1);
        return user;
    }
}
