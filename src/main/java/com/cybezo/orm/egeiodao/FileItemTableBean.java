/*
 * Converts file items between their model objects and rows of the FILE table. A JSONItem is first
 * turned into a FileItem, so both write paths share one column mapping. Plain values go into their
 * columns as they are, the is_ flags are written as 0 or 1, and the permissions array becomes a
 * ';'-joined string. Tags go through the item's own JSON converters, and lock_user and owned_by
 * become fastjson text. toFileItem undoes each step by column position, which holds because
 * getAllProperties, in ordinal order, also fixes the column order of CREATE TABLE.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.User;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.JSONItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps file items to and from rows of the FILE table, in step with FileItemTableBean.Properties.
 */
public class FileItemTableBean extends BaseTableBean {

    /**
     * Column definitions for the FILE table. The ordinals are the positions toFileItem reads, in
     * the order of getAllProperties.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property parentFolderId = new Property(1, Long.class, "parent_folder_id", false, "PARENT_ID");
        public final static Property type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property size = new Property(4, Long.class, "size", false, "SIZE");
        public final static Property createdAt = new Property(5, Long.class, "created_at", false, "CREATED_AT");
        public final static Property modifiedAt = new Property(6, Long.class, "modified_at", false, "MODIFIED_AT");
        /**
         * Boolean properties get an INTEGER column, since createTableSql gives TEXT only to
         * String. toFileItem reads them with getInt and treats only 1 as true.
         */
        public final static Property smallThumbnailGenerated = new Property(7, Boolean.class, "small_thumbnail_generated", false, "SMALL_THUMBNAIL_GENERATED");
        public final static Property medianThumbnailGenerated = new Property(8, Boolean.class, "median_thumbnail_generated", false, "MEDIAN_THUMBNAIL_GENERATED");
        public final static Property fileVersionKey = new Property(9, String.class, "file_version_key", false, "FILE_VERSION_KEY");
        public final static Property permissions = new Property(10, String.class, "permissions", false, "PERMISSIONS");
        public final static Property description = new Property(11, String.class, "description", false, "DESCRIPTION");
        /**
         * Unlike the Boolean properties, this flag is declared Integer, and toContentValues folds
         * it to 0 or 1 itself.
         */
        public final static Property isFrequentlyUsedItem = new Property(12, Integer.class, "is_frequently_used_item", false, "IS_FREQUENTLY_USED_ITEM");
        public final static Property inTrash = new Property(13, Boolean.class, "in_trash", false, "IN_TRASH");
        public final static Property frequentlyUsedItemId = new Property(14, Integer.class, "frequently_used_item_id", false, "FREQUENTLY_USED_ITEM_ID");
        /**
         * Stored and read as a plain int, not folded to 0 or 1.
         */
        public final static Property shared = new Property(15, Integer.class, "shared", false, "SHARED");
        public final static Property extensionCategory = new Property(16, String.class, "extension_category", false, "EXTENSION_CATEGORY");
        public final static Property previewCategory = new Property(17, String.class, "preview_category", false, "PREVIEW_CATEGORY");
        public final static Property userId = new Property(18, Long.class, "user_id", false, "USER_ID");
        public final static Property deletedAt = new Property(19, Long.class, "deleted_at", false, "DELETED_AT");
        /**
         * Holds the text from item.convertTagsToJson, which convertJsonToTags parses back.
         */
        public final static Property tags = new Property(20, String.class, "tags", false, "TAGS");
        /**
         * lock_user and owned_by are String properties so that their fastjson text gets a TEXT
         * column.
         */
        public final static Property lockUser = new Property(21, String.class, "lock_user", false, "LOCKUSER");
        public final static Property commentsCount = new Property(22, Integer.class, "comments_count", false, "COMMENTS_COUNT");
        public final static Property ownedBy = new Property(23, String.class, "owned_by", false, "OWNED_BY");
        public final static Property isShareDisabled = new Property(24, Integer.class, "is_share_disabled", false, "IS_SHARE_DISABLED");
        public final static Property isShareLinkPublicAccessDisabled = new Property(25, Integer.class, "is_share_link_public_access_disabled", false, "IS_SHARE_LINK_PUBLIC_ACCESS_DISABLED");
        public final static Property isShareLinkDownloadDisabled = new Property(26, Integer.class, "is_share_link_download_disabled", false, "IS_SHARE_LINK_DOWNLOAD_DISABLED");
    }

    @Override
    public String getTableName() {
        return "FILE";
    }

    @Override
    public List<Property> getAllProperties() {
        List<Property> list = new ArrayList<>();
        list.add(Properties.id);
        list.add(Properties.parentFolderId);
        list.add(Properties.type);
        list.add(Properties.name);
        list.add(Properties.size);
        list.add(Properties.createdAt);
        list.add(Properties.modifiedAt);
        list.add(Properties.smallThumbnailGenerated);
        list.add(Properties.medianThumbnailGenerated);
        list.add(Properties.fileVersionKey);
        list.add(Properties.permissions);
        list.add(Properties.description);
        list.add(Properties.isFrequentlyUsedItem);
        list.add(Properties.inTrash);
        list.add(Properties.frequentlyUsedItemId);
        list.add(Properties.shared);
        list.add(Properties.extensionCategory);
        list.add(Properties.previewCategory);
        list.add(Properties.userId);
        list.add(Properties.deletedAt);
        list.add(Properties.tags);
        list.add(Properties.lockUser);
        list.add(Properties.commentsCount);
        list.add(Properties.ownedBy);
        list.add(Properties.isShareDisabled);
        list.add(Properties.isShareLinkPublicAccessDisabled);
        list.add(Properties.isShareLinkDownloadDisabled);
        return list;
    }

    /**
     * Keys are each property's columnName, the same names CREATE TABLE uses. All 27 columns are
     * filled, so an insert with CONFLICT_REPLACE overwrites the whole stored row for the id.
     */
    public static ContentValues toContentValues(FileItem item) {
        ContentValues values = new ContentValues();
        values.put(Properties.id.columnName, item.getId());
        values.put(Properties.parentFolderId.columnName, item.getParent_folder_id());
        values.put(Properties.type.columnName, item.getType());
        values.put(Properties.name.columnName, item.getName());
        values.put(Properties.size.columnName, item.getSize());
        values.put(Properties.createdAt.columnName, item.getCreated_at());
        values.put(Properties.modifiedAt.columnName, item.getModified_at());
        values.put(Properties.smallThumbnailGenerated.columnName, item.getSmall_thumbnail_generated());
        values.put(Properties.medianThumbnailGenerated.columnName, item.getMedian_thumbnail_generated());
        values.put(Properties.fileVersionKey.columnName, item.getFile_version_key());
        // arrayToString joins with ';': an array of "a" and "b" becomes "a;b", and a null array
        // becomes an empty string.
        values.put(Properties.permissions.columnName, arrayToString(item.getPermissions()));
        values.put(Properties.description.columnName, item.getDescription());
        // Written as 0 or 1 here, so the comparison with 1 in toFileItem reads it back unchanged.
        values.put(Properties.isFrequentlyUsedItem.columnName, item.getIs_frequently_used_item() ? 1 : 0);
        // isInTrash() goes in without conversion. The INTEGER column and the getInt comparison
        // with 1 in toFileItem decide how it comes back.
        values.put(Properties.inTrash.columnName, item.isInTrash());
        values.put(Properties.frequentlyUsedItemId.columnName, item.getFrequently_used_item_id());
        values.put(Properties.shared.columnName, item.getShared());
        values.put(Properties.extensionCategory.columnName, item.getExtension_category());
        values.put(Properties.previewCategory.columnName, item.getPreview_category());
        values.put(Properties.userId.columnName, item.getUser_id());
        values.put(Properties.deletedAt.columnName, item.getDeleted_at());
        values.put(Properties.tags.columnName, item.convertTagsToJson());
        // The lock user and the owner are both stored as fastjson text, and toFileItem parses both
        // back into User objects.
        values.put(Properties.lockUser.columnName, JSON.toJSONString(item.getLock_user()));
        values.put(Properties.commentsCount.columnName, item.getComments_count());
        values.put(Properties.ownedBy.columnName, JSON.toJSONString(item.getOwned_by()));
        values.put(Properties.isShareDisabled.columnName, item.is_share_disabled() ? 1 : 0);
        values.put(Properties.isShareLinkPublicAccessDisabled.columnName, item.is_share_link_public_access_disabled() ? 1 : 0);
        values.put(Properties.isShareLinkDownloadDisabled.columnName, item.is_share_link_download_disabled() ? 1 : 0);
        return values;
    }

    /**
     * The same row from a JSONItem, in the same forms as the FileItem overload.
     */
    public static ContentValues toContentValues(JSONItem item) {
        // Only the FileItem overload lists the columns, so a column added there applies to
        // JSONItem rows too.
        return toContentValues(item.convertToFile());
    }

    /**
     * Reads columns by position, so the cursor must hold every column in ordinal order.
     */
    public static FileItem toFileItem(Cursor cursor) {
        // Each flag comes back true only for a stored 1; any other number, such as 0, gives false.
        FileItem item = new FileItem();
        item.setId(cursor.getLong(Properties.id.ordinal));
        item.setParent_folder_id(cursor.getLong(Properties.parentFolderId.ordinal));
        item.setType(cursor.getString(Properties.type.ordinal));
        item.setName(cursor.getString(Properties.name.ordinal));
        item.setSize(cursor.getLong(Properties.size.ordinal));
        item.setCreated_at(cursor.getLong(Properties.createdAt.ordinal));
        item.setModified_at(cursor.getLong(Properties.modifiedAt.ordinal));
        item.setSmall_thumbnail_generated(cursor.getInt(Properties.smallThumbnailGenerated.ordinal) == 1);
        item.setMedian_thumbnail_generated(cursor.getInt(Properties.medianThumbnailGenerated.ordinal) == 1);
        item.setFile_version_key(cursor.getString(Properties.fileVersionKey.ordinal));
        // parsePermissionsasArray receives the ';'-joined text, and an empty string when the array
        // was null at write time.
        item.setPermissions(item.parsePermissionsasArray(cursor.getString(Properties.permissions.ordinal)));
        item.setDescription(cursor.getString(Properties.description.ordinal));
        item.setIs_frequently_used_item(cursor.getInt(Properties.isFrequentlyUsedItem.ordinal) == 1);
        item.setIn_trash(cursor.getInt(Properties.inTrash.ordinal) == 1);
        item.setFrequently_used_item_id(cursor.getInt(Properties.frequentlyUsedItemId.ordinal));
        // Read back as the same int that getShared() supplied on write.
        item.setShared(cursor.getInt(Properties.shared.ordinal));
        item.setExtension_category(cursor.getString(Properties.extensionCategory.ordinal));
        item.setPreview_category(cursor.getString(Properties.previewCategory.ordinal));
        item.setUser_id(cursor.getLong(Properties.userId.ordinal));
        item.setDeleted_at(cursor.getLong(Properties.deletedAt.ordinal));
        item.setTags(item.convertJsonToTags(cursor.getString(Properties.tags.ordinal)));
        // Both users are rebuilt from the JSON text that toContentValues wrote.
        item.setLock_user(JSON.parseObject(cursor.getString(Properties.lockUser.ordinal), User.class));
        item.setComments_count(cursor.getInt(Properties.commentsCount.ordinal));
        item.setOwned_by(JSON.parseObject(cursor.getString(Properties.ownedBy.ordinal), User.class));
        item.setIs_share_disabled(cursor.getInt(Properties.isShareDisabled.ordinal) == 1);
        item.setIs_share_link_public_access_disabled(cursor.getInt(Properties.isShareLinkPublicAccessDisabled.ordinal) == 1);
        item.setIs_share_link_download_disabled(cursor.getInt(Properties.isShareLinkDownloadDisabled.ordinal) == 1);
        return item;
    }
}
