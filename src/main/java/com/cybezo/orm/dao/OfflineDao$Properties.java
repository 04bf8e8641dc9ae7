package com.cybezo.orm.dao;

import de.greenrobot.dao.Property;

/**
 * Column definitions for OFFLINE. Each ordinal is the column's position and its bind index minus
 * one.
 */
public class OfflineDao$Properties  {

    /**
     * The key property "index" is stored in the column _id.
     */
    public static final Property index = new Property(0, Long.class, "index", true, "_id");
    /**
     * The property "id" is the file's id, stored in ITEM_ID, and is not the row key.
     */
    public static final Property itemId = new Property(1, Long.class, "id", false, "ITEM_ID");
    public static final Property name = new Property(2, String.class, "name", false, "NAME");
    public static final Property fileVersionKey = new Property(3, String.class, "file_version_key", false, "FILE_VERSION_KEY");
    public static final Property path = new Property(4, String.class, "path", false, "PATH");
    public static final Property kind = new Property(5, String.class, "kind", false, "KIND");
    public static final Property state = new Property(6, String.class, "state", false, "STATE");
    public static final Property format = new Property(7, String.class, "format", false, "FORMAT");
}
