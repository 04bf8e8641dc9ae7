package com.cybezo.orm.dao;

import de.greenrobot.dao.Property;

/**
 * Ordinals 0 to 23 set column order in FILE through toSql's sort. Changing one moves that column
 * under every hard-coded position in FileItemDao. sqlTypeOf maps String to TEXT, Integer to
 * INTEGER and Long to BIGINT.
 */
public class FileItemDao$Properties {
    /**
     * The key column is named id here, not _id as in DEPARTMENT.
     */
    public static final Property id = new Property(0, Long.class, "id", true, "id");
    /**
     * Property name parent_folder_id is stored under the column PARENT_ID.
     */
    public static final Property parentFolderId = new Property(1, Long.class, "parent_folder_id", false, "PARENT_ID");
    public static final Property type = new Property(2, String.class, "type", false, "TYPE");
    public static final Property name = new Property(3, String.class, "name", false, "NAME");
    public static final Property size = new Property(4, Long.class, "size", false, "SIZE");
    public static final Property createdAt = new Property(5, Long.class, "created_at", false, "CREATED_AT");
    public static final Property modifiedAt = new Property(6, Long.class, "modified_at", false, "MODIFIED_AT");
    public static final Property smallThumbnailGenerated = new Property(7, String.class, "small_thumbnail_generated", false, "SMALL_THUMBNAIL_GENERATED");
    public static final Property medianThumbnailGenerated = new Property(8, String.class, "median_thumbnail_generated", false, "MEDIAN_THUMBNAIL_GENERATED");
    public static final Property fileVersionKey = new Property(9, String.class, "file_version_key", false, "FILE_VERSION_KEY");
    public static final Property permissions = new Property(10, String.class, "permissions", false, "PERMISSIONS");
    public static final Property description = new Property(11, String.class, "description", false, "DESCRIPTION");
    public static final Property isFrequentlyUsedItem = new Property(12, Integer.class, "is_frequently_used_item", false, "IS_FREQUENTLY_USED_ITEM");
    public static final Property inTrash = new Property(13, Integer.class, "in_trash", false, "IN_TRASH");
    public static final Property frequentlyUsedItemId = new Property(14, Integer.class, "frequently_used_item_id", false, "FREQUENTLY_USED_ITEM_ID");
    public static final Property shared = new Property(15, Integer.class, "shared", false, "SHARED");
    public static final Property extensionCategory = new Property(16, String.class, "extension_category", false, "EXTENSION_CATEGORY");
    public static final Property previewCategory = new Property(17, String.class, "preview_category", false, "PREVIEW_CATEGORY");
    public static final Property userId = new Property(18, Long.class, "user_id", false, "USER_ID");
    public static final Property deletedAt = new Property(19, Long.class, "deleted_at", false, "DELETED_AT");
    public static final Property tags = new Property(20, String.class, "tags", false, "TAGS");
    /**
     * Property name lock_user is stored under the column LOCKUSER, with no underscore.
     */
    public static final Property lockUser = new Property(21, String.class, "lock_user", false, "LOCKUSER");
    public static final Property commentsCount = new Property(22, Integer.class, "comments_count", false, "COMMENTS_COUNT");
    public static final Property ownedBy = new Property(23, String.class, "owned_by", false, "OWNED_BY");
}
