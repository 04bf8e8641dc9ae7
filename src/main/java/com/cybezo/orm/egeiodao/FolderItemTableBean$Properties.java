package com.cybezo.orm.egeiodao;

/**
 * Column definitions for the FOLDER table. The leading numbers are the ordinals toFolderItem
 * passes to the Cursor, so they must run 0 to 25 without gaps and match the order in
 * getAllProperties.
 */
public class FolderItemTableBean$Properties {

    /**
     * The only entry whose fourth argument is true; every other column passes false.
     */
    public final static Property id = new Property(0, Long.class, "id", true, "id");
    /**
     * The column name does not always follow the field name: here it is PARENT_ID, and later
     * LOCKUSER and FOLDERTYPE. Changing one points reads and writes at a different column.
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
    /**
     * Flags are declared Integer, except in_trash, which is Boolean. All of them are stored and
     * read back as 0 or 1.
     */
    public final static Property isFrequentlyUsedItem = new Property(9, Integer.class, "is_frequently_used_item", false,
            "IS_FREQUENTLY_USED_ITEM");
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
    public final static Property lockUser = new Property(19, String.class, "lock_user", false,
            "LOCKUSER");
    public final static Property folderType = new Property(20, String.class, "folder_type", false,
            "FOLDERTYPE");
    public final static Property ownedBy = new Property(21, String.class, "owned_by", false,
            "OWNED_BY");
    /**
     * Filled only when owned_by is set, and never read back into the item.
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
