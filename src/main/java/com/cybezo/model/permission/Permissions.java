package com.cybezo.model.permission;

/**
 * What the current user may do with an item; the server lists the names in an item's
 * "permissions".
 */
public enum Permissions {
    item_view, item_preview, item_download, item_upload, item_delete, item_share,
    item_create_comment, item_create_collab, item_restore, edit_properties, permanent_delete;

    /**
     * Like valueOf, but a name this client does not know gives null instead of throwing.
     */
    public static Permissions create(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return null;
        }
    }
}
