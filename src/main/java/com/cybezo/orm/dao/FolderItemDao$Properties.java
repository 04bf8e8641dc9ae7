package com.cybezo.orm.dao;

import de.greenrobot.dao.Property;

/**
 * Column definitions for FOLDER. The first argument is the ordinal, which sets both the column's
 * position in the table and its bind index minus one.
 */
public class FolderItemDao$Properties {

    /**
     * The primary key column is named "id", not "_id".
     */
    public static final Property id = new Property(0, Long.class, "id", true, "id");
    /**
     * The property parent_folder_id is stored in the column PARENT_ID.
     */
    public static final Property parentFolderId = new Property(1, Long.class, "parent_folder_id", false, "PARENT_ID");
    public static final Property type = new Property(2, String.class, "type", false, "TYPE");
    public static final Property name = new Property(3, String.class, "name", false, "NAME");
    public static final Property size = new Property(4, Long.class, "size", false, "SIZE");
    public static final Property createdAt = new Property(5, Long.class, "created_at", false, "CREATED_AT");
    public static final Property modifiedAt = new Property(6, Long.class, "modified_at", false, "MODIFIED_AT");
    public static final Property permissions = new Property(7, String.class, "permissions", false, "PERMISSIONS");
    public static final Property description = new Property(8, String.class, "description", false, "DESCRIPTION");
    /**
     * The flags are declared Integer because they are stored as 0 or 1. The DAO converts them to
     * booleans.
     */
    public static final Property isFrequentlyUsedItem = new Property(9, Integer.class, "is_frequently_used_item", false, "IS_FREQUENTLY_USED_ITEM");
    public static final Property inTrash = new Property(10, Integer.class, "in_trash", false, "IN_TRASH");
    public static final Property isInvitedCollabFolder = new Property(11, Integer.class, "is_invited_collab_folder", false, "IS_INVITED_COLLAB_FOLDER");
    public static final Property isOwnedCollabFolder = new Property(12, Integer.class, "is_owned_collab_folder", false, "IS_OWNED_COLLAB_FOLDER");
    public static final Property isExternalCollabFolder = new Property(13, Integer.class, "is_external_collab_folder", false, "IS_EXTERNAL_COLLAB_FOLDER");
    public static final Property frequentlyUsedItemId = new Property(14, Integer.class, "frequently_used_item_id", false, "FREQUENTLY_USED_ITEM_ID");
    public static final Property shared = new Property(15, Integer.class, "shared", false, "SHARED");
    public static final Property userId = new Property(16, Long.class, "user_id", false, "USER_ID");
    public static final Property deletedAt = new Property(17, Long.class, "deleted_at", false, "DELETED_AT");
    public static final Property tags = new Property(18, String.class, "tags", false, "TAGS");
    public static final Property lockUser = new Property(19, String.class, "lock_user", false, "LOCKUSER");
    public static final Property folderType = new Property(20, String.class, "folder_type", false, "FOLDERTYPE");
    public static final Property ownedBy = new Property(21, String.class, "owned_by", false, "OWNED_BY");
    /**
     * Ordinal 22 is the last column. Any new property needs the next ordinal and must also be
     * added to createTable and bindEntity.
     */
    public static final Property ownerEnterpriseId = new Property(22, Long.class, "owner_enterprise_id", false, "OWNER_ENTERPRISE_ID");

}
