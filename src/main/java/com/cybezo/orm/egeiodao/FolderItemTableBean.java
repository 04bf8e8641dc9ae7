/*
 * Converts folder records between two in-memory shapes, FolderItem and JSONItem, and rows of an
 * SQLite table named FOLDER, using Android ContentValues for writes and a Cursor for reads.
 * Properties fixes each column's position and stored name. getAllProperties hands that list to
 * BaseTableBean in position order, the two toContentValues overloads key each value by column
 * name, and toFolderItem reads each value back by position. Flags are stored as 1 or 0 and read
 * back by comparing with 1, while the lock user, the owner and the tags are stored as JSON text
 * and parsed back on read. The class holds no mutable state.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.User;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps folder items to and from rows of the FOLDER table. Both writers and the reader must stay in
 * step with the column list in FolderItemTableBean.Properties.
 */
public class FolderItemTableBean extends BaseTableBean {

    /**
     * Each Property is built from its position in the row, a Java type, a lower-case field name
     * and the stored column name; the fourth argument is true only for id. Writers key by
     * columnName and the reader fetches by ordinal, so a new column needs the next unused ordinal,
     * an entry in getAllProperties and matching lines in all three converters.
     */
    public static class Properties {

        public final static Property id = new Property(0, Long.class, "id", true, "id");
        /**
         * The field name and the column name differ here: writers put the value under PARENT_ID,
         * not parent_folder_id.
         */
        public final static Property parentFolderId = new Property(1, Long.class, "parent_folder_id", false,
                "PARENT_ID");
        public final static Property type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property size = new Property(4, Long.class, "size", false, "SIZE");
        public final static Property createdAt = new Property(5, Long.class, "created_at", false,
                "CREATED_AT");
        public final static Property modifiedAt = new Property(6, Long.class, "modified_at", false,
                "MODIFIED_AT");

        public final static Property permissions = new Property(7, String.class, "permissions", false,
                "PERMISSIONS");
        public final static Property description = new Property(8, String.class, "description", false,
                "DESCRIPTION");
        public final static Property isFrequentlyUsedItem = new Property(9, Integer.class, "is_frequently_used_item", false,
                "IS_FREQUENTLY_USED_ITEM");
        /**
         * Declared as Boolean while the other flags are Integer, and written as a value rather
         * than as 1 or 0, yet toFolderItem reads it with getInt and tests for 1 like the rest;
         * SQLite holds a true Boolean from ContentValues as 1, so the test still holds.
         */
        public final static Property inTrash = new Property(10, Boolean.class, "in_trash", false,
                "IN_TRASH");
        public final static Property isInvitedCollabFolder = new Property(11, Integer.class, "is_invited_collab_folder", false,
                "IS_INVITED_COLLAB_FOLDER");
        public final static Property isOwnedCollabFolder = new Property(12, Integer.class, "is_owned_collab_folder", false,
                "IS_OWNED_COLLAB_FOLDER");
        public final static Property isExternalCollabFolder = new Property(13, Integer.class, "is_external_collab_folder", false,
                "IS_EXTERNAL_COLLAB_FOLDER");
        public final static Property frequentlyUsedItemId = new Property(14, Integer.class, "frequently_used_item_id", false,
                "FREQUENTLY_USED_ITEM_ID");
        public final static Property shared = new Property(15, Integer.class, "shared", false,
                "SHARED");
        public final static Property userId = new Property(16, Long.class, "user_id", false,
                "USER_ID");
        public final static Property deletedAt = new Property(17, Long.class, "deleted_at", false,
                "DELETED_AT");
        public final static Property tags = new Property(18, String.class, "tags", false,
                "TAGS");
        /**
         * The column name has no underscore, unlike the field name; the column holds the lock user
         * as JSON text.
         */
        public final static Property lockUser = new Property(19, String.class, "lock_user", false,
                "LOCKUSER");
        public final static Property folderType = new Property(20, String.class, "folder_type", false,
                "FOLDERTYPE");
        public final static Property ownedBy = new Property(21, String.class, "owned_by", false,
                "OWNED_BY");
        /**
         * Filled only when the item has an owner, and toFolderItem never reads it back.
         */
        public final static Property ownerEnterpriseId = new Property(22, Long.class, "owner_enterprise_id", false,
                "OWNER_ENTERPRISE_ID");

        public final static Property isShareDisabled = new Property(23, Integer.class, "is_share_disabled", false,
                "IS_SHARE_DISABLED");
        public final static Property isShareLinkPublicAccessDisabled = new Property(24, Integer.class, "is_share_link_public_access_disabled", false,
                "IS_SHARE_LINK_PUBLIC_ACCESS_DISABLED");
        public final static Property isShareLinkDownloadDisabled = new Property(25, Integer.class, "is_share_link_download_disabled", false,
                "IS_SHARE_LINK_DOWNLOAD_DISABLED");

    }

    @Override
    public String getTableName() {
        return "FOLDER";
    }

    /**
     * Builds a fresh list on each call, ordered by ordinal 0 to 25, so entry i in the list is the
     * column the reader fetches at cursor index i. Changing the returned list does not affect
     * later calls.
     */
    @Override
    public List<Property> getAllProperties() {
        List<Property> list = new ArrayList<>();
        list.add(FolderItemTableBean.Properties.id);
        list.add(FolderItemTableBean.Properties.parentFolderId);
        list.add(FolderItemTableBean.Properties.type);
        list.add(FolderItemTableBean.Properties.name);
        list.add(FolderItemTableBean.Properties.size);
        list.add(FolderItemTableBean.Properties.createdAt);
        list.add(FolderItemTableBean.Properties.modifiedAt);
        list.add(FolderItemTableBean.Properties.permissions);
        list.add(FolderItemTableBean.Properties.description);
        list.add(FolderItemTableBean.Properties.isFrequentlyUsedItem);
        list.add(FolderItemTableBean.Properties.inTrash);
        list.add(FolderItemTableBean.Properties.isInvitedCollabFolder);
        list.add(FolderItemTableBean.Properties.isOwnedCollabFolder);
        list.add(FolderItemTableBean.Properties.isExternalCollabFolder);
        list.add(FolderItemTableBean.Properties.frequentlyUsedItemId);
        list.add(FolderItemTableBean.Properties.shared);
        list.add(FolderItemTableBean.Properties.userId);
        list.add(FolderItemTableBean.Properties.deletedAt);
        list.add(FolderItemTableBean.Properties.tags);
        list.add(FolderItemTableBean.Properties.lockUser);
        list.add(FolderItemTableBean.Properties.folderType);
        list.add(FolderItemTableBean.Properties.ownedBy);
        list.add(FolderItemTableBean.Properties.ownerEnterpriseId);
        list.add(FolderItemTableBean.Properties.isShareDisabled);
        list.add(FolderItemTableBean.Properties.isShareLinkPublicAccessDisabled);
        list.add(FolderItemTableBean.Properties.isShareLinkDownloadDisabled);
        return list;
    }

    /**
     * Puts all 26 columns, except that OWNED_BY and OWNER_ENTERPRISE_ID are left out of the map
     * when the item has no owner.
     */
    public static ContentValues toContentValues(FolderItem item) {
        ContentValues values = new ContentValues();
        values.put(FolderItemTableBean.Properties.id.columnName, item.getId());
        values.put(FolderItemTableBean.Properties.parentFolderId.columnName, item.getParent_folder_id());
        values.put(FolderItemTableBean.Properties.type.columnName, item.getType());
        values.put(FolderItemTableBean.Properties.name.columnName, item.getName());
        values.put(FolderItemTableBean.Properties.size.columnName, item.getSize());
        values.put(FolderItemTableBean.Properties.createdAt.columnName, item.getCreated_at());
        values.put(FolderItemTableBean.Properties.modifiedAt.columnName, item.getModified_at());
        // Whatever text arrayToString produces is split on ";" by toFolderItem, so the joined form
        // must use that separator for the array to come back intact.
        values.put(FolderItemTableBean.Properties.permissions.columnName, arrayToString(item.getPermissions()));
        values.put(FolderItemTableBean.Properties.description.columnName, item.getDescription());
        // Flags are turned into 1 or 0 so the reader's getInt(...) == 1 test restores them; for
        // example true is stored as 1 and read back as true, false is stored as 0 and read back as
        // false.
        values.put(FolderItemTableBean.Properties.isFrequentlyUsedItem.columnName, item.getIs_frequently_used_item() ? 1 : 0);
        // Passed through as a value rather than mapped to 1 or 0; see the in_trash property for
        // how it is read back.
        values.put(FolderItemTableBean.Properties.inTrash.columnName, item.isInTrash());
        values.put(FolderItemTableBean.Properties.isInvitedCollabFolder.columnName, item.getIs_invited_collab_folder());
        values.put(FolderItemTableBean.Properties.isOwnedCollabFolder.columnName, item.getIs_owned_collab_folder());
        values.put(FolderItemTableBean.Properties.isExternalCollabFolder.columnName, item.isExternalCollabFolder());
        values.put(FolderItemTableBean.Properties.frequentlyUsedItemId.columnName, item.getFrequently_used_item_id());
        values.put(FolderItemTableBean.Properties.shared.columnName, item.getShared());
        values.put(FolderItemTableBean.Properties.userId.columnName, item.getUser_id());
        values.put(FolderItemTableBean.Properties.deletedAt.columnName, item.getDeleted_at());
        // The item builds its own JSON for tags here, while the JSONItem overload serialises tags
        // with fastjson directly; toFolderItem decodes both with convertJsonToTags, so it must
        // accept the text from either writer.
        values.put(FolderItemTableBean.Properties.tags.columnName, item.convertTagsToJson());
        // The lock user is serialised with fastjson without a null check, and toFolderItem parses
        // this column back into a User.
        values.put(FolderItemTableBean.Properties.lockUser.columnName, JSON.toJSONString(item.getLock_user()));
        values.put(FolderItemTableBean.Properties.folderType.columnName, item.getFolder_type());
        // Without an owner nothing is put for these two keys: an insert leaves the columns at
        // their defaults, and an update through these values leaves any stored owner as it was
        // rather than clearing it.
        if (item.getOwned_by() != null) {
            values.put(FolderItemTableBean.Properties.ownedBy.columnName, JSON.toJSONString(item.getOwned_by()));
            values.put(FolderItemTableBean.Properties.ownerEnterpriseId.columnName, item.getOwned_by().getEnterprise_id());
        }
        // The three sharing restrictions use the same 1/0 encoding as the frequently-used flag.
        values.put(FolderItemTableBean.Properties.isShareDisabled.columnName, item.is_share_disabled() ? 1 : 0);
        values.put(FolderItemTableBean.Properties.isShareLinkPublicAccessDisabled.columnName, item.is_share_link_public_access_disabled() ? 1 : 0);
        values.put(FolderItemTableBean.Properties.isShareLinkDownloadDisabled.columnName, item.is_share_link_download_disabled() ? 1 : 0);
        return values;
    }

    /**
     * Same column mapping as the FolderItem overload, but takes JSONItem's public fields directly;
     * a boxed field that is null is stored as SQL NULL.
     */
    public static ContentValues toContentValues(JSONItem item) {
        ContentValues values = new ContentValues();
        values.put(FolderItemTableBean.Properties.id.columnName, item.id);
        values.put(FolderItemTableBean.Properties.parentFolderId.columnName, item.parent_folder_id);
        values.put(FolderItemTableBean.Properties.type.columnName, item.type);
        values.put(FolderItemTableBean.Properties.name.columnName, item.name);
        values.put(FolderItemTableBean.Properties.size.columnName, item.size);
        values.put(FolderItemTableBean.Properties.createdAt.columnName, item.created_at);
        values.put(FolderItemTableBean.Properties.modifiedAt.columnName, item.modified_at);
        values.put(FolderItemTableBean.Properties.permissions.columnName, arrayToString(item.permissions));
        values.put(FolderItemTableBean.Properties.description.columnName, item.description);
        // This field may be null, so it is checked before unboxing: null and false both become 0,
        // true becomes 1.
        values.put(FolderItemTableBean.Properties.isFrequentlyUsedItem.columnName, item.is_frequently_used_item != null && item.is_frequently_used_item ? 1 : 0);
        values.put(FolderItemTableBean.Properties.inTrash.columnName, item.in_trash);
        values.put(FolderItemTableBean.Properties.isInvitedCollabFolder.columnName, item.is_invited_collab_folder);
        values.put(FolderItemTableBean.Properties.isOwnedCollabFolder.columnName, item.is_owned_collab_folder);
        values.put(FolderItemTableBean.Properties.isExternalCollabFolder.columnName, item.is_external_collab_folder);
        values.put(FolderItemTableBean.Properties.frequentlyUsedItemId.columnName, item.frequently_used_item_id);
        values.put(FolderItemTableBean.Properties.shared.columnName, item.shared);
        values.put(FolderItemTableBean.Properties.userId.columnName, item.user_id);
        values.put(FolderItemTableBean.Properties.deletedAt.columnName, item.deleted_at);
        values.put(FolderItemTableBean.Properties.tags.columnName, JSON.toJSONString(item.tags));
        values.put(FolderItemTableBean.Properties.lockUser.columnName, JSON.toJSONString(item.lock_user));
        values.put(FolderItemTableBean.Properties.folderType.columnName, item.folder_type);
        // As in the FolderItem overload, a missing owner leaves both owner columns out of the map.
        if (item.owned_by != null) {
            values.put(FolderItemTableBean.Properties.ownedBy.columnName, JSON.toJSONString(item.owned_by));
            values.put(FolderItemTableBean.Properties.ownerEnterpriseId.columnName, item.owned_by.getEnterprise_id());
        }
        values.put(FolderItemTableBean.Properties.isShareDisabled.columnName, item.is_share_disabled ? 1 : 0);
        values.put(FolderItemTableBean.Properties.isShareLinkPublicAccessDisabled.columnName, item.is_share_link_public_access_disabled ? 1 : 0);
        values.put(FolderItemTableBean.Properties.isShareLinkDownloadDisabled.columnName, item.is_share_link_download_disabled ? 1 : 0);

        return values;
    }

    /**
     * Expects the cursor to sit on a row whose columns follow the ordinal order of Properties,
     * such as a query over all columns in getAllProperties order; column names are never looked
     * up, so a cursor with a different column order yields values from the wrong columns.
     */
    public static FolderItem toFolderItem(Cursor cursor) {
        FolderItem item = new FolderItem();
        item.setId(cursor.getLong(FolderItemTableBean.Properties.id.ordinal));
        item.setParent_folder_id(cursor.getLong(FolderItemTableBean.Properties.parentFolderId.ordinal));
        item.setType(cursor.getString(FolderItemTableBean.Properties.type.ordinal));
        item.setName(cursor.getString(FolderItemTableBean.Properties.name.ordinal));
        item.setSize(cursor.getLong(FolderItemTableBean.Properties.size.ordinal));
        item.setCreated_at(cursor.getLong(FolderItemTableBean.Properties.createdAt.ordinal));
        item.setModified_at(cursor.getLong(FolderItemTableBean.Properties.modifiedAt.ordinal));
        // Rebuilds the permissions array by splitting the stored text on ";"; for example
        // "read;write" becomes two entries, "read" and "write".
        item.setPermissions(cursor.getString(FolderItemTableBean.Properties.permissions.ordinal).split(";"));
        item.setDescription(cursor.getString(FolderItemTableBean.Properties.description.ordinal));
        // Only the stored value 1 counts as true; 0 or any other number, such as 2, gives false.
        // Every flag below uses the same test.
        item.setIs_frequently_used_item((cursor.getInt(FolderItemTableBean.Properties.isFrequentlyUsedItem.ordinal) == 1));
        item.setIn_trash(cursor.getInt(FolderItemTableBean.Properties.inTrash.ordinal) == 1);
        item.setIs_invited_collab_folder((cursor.getInt(FolderItemTableBean.Properties.isInvitedCollabFolder.ordinal) == 1));
        item.setIs_owned_collab_folder(cursor.getInt(FolderItemTableBean.Properties.isOwnedCollabFolder.ordinal) == 1);
        item.setIs_external_collab_folder(cursor.getInt(FolderItemTableBean.Properties.isExternalCollabFolder.ordinal) == 1);
        item.setFrequently_used_item_id(cursor.getInt(FolderItemTableBean.Properties.frequentlyUsedItemId.ordinal));
        // Read as an int, matching the Integer type declared for this column.
        item.setShared(cursor.getInt(FolderItemTableBean.Properties.shared.ordinal));
        item.setUser_id(cursor.getLong(FolderItemTableBean.Properties.userId.ordinal));
        item.setDeleted_at(cursor.getLong(FolderItemTableBean.Properties.deletedAt.ordinal));
        // The item's own convertJsonToTags decodes the text written by convertTagsToJson or by
        // fastjson.
        item.setTags(item.convertJsonToTags(cursor.getString(FolderItemTableBean.Properties.tags.ordinal)));
        // Parses the JSON text from LOCKUSER back into a User, the inverse of the
        // JSON.toJSONString call in both writers.
        item.setLock_user(JSON.parseObject(cursor.getString(FolderItemTableBean.Properties.lockUser.ordinal), User.class));
        item.setFolder_type(cursor.getString(FolderItemTableBean.Properties.folderType.ordinal));
        // Rebuilt from the OWNED_BY JSON text alone; a row written without an owner gets no value
        // in this column from either writer.
        item.setOwned_by(JSON.parseObject(cursor.getString(FolderItemTableBean.Properties.ownedBy.ordinal), User.class));

        item.setIs_share_disabled(cursor.getInt(FolderItemTableBean.Properties.isShareDisabled.ordinal) == 1);
        item.setIs_share_link_public_access_disabled(cursor.getInt(FolderItemTableBean.Properties.isShareLinkPublicAccessDisabled.ordinal) == 1);
        item.setIs_share_link_download_disabled(cursor.getInt(FolderItemTableBean.Properties.isShareLinkDownloadDisabled.ordinal) == 1);

        return item;
    }
}
