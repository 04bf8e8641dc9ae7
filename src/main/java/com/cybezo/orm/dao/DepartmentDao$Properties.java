package com.cybezo.orm.dao;

import de.greenrobot.dao.Property;

/**
 * Ordinals 0 to 7 fix each column's position in the table and in every read and bind, so
 * renumbering one shifts them all. The key column is named _id, and director holds JSON text.
 */
public class DepartmentDao$Properties {
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property name = new Property(1, String.class, "name", false, "NAME");
    public static final Property path = new Property(2, String.class, "path", false, "PATH");
    public static final Property userCount = new Property(3, Integer.class, "user_count", false, "USER_COUNT");
    public static final Property parentId = new Property(4, Long.class, "parent_id", false, "PARENT_ID");
    public static final Property groupId = new Property(5, Long.class, "group_id", false, "GROUP_ID");
    public static final Property director = new Property(6, String.class, "director", false, "DIRECTOR");
    public static final Property pathIds = new Property(7, String.class, "path_ids", false, "PATH_IDS");
}
