/*
 * Extends the shared item state with folder-only data: three collaboration flags and a folder_type
 * string. The flags are boxed, and the helper methods report null as false. folder_type is matched
 * against the names of the FOLDER_TYPE constants to spot department folders. clone gives a copy
 * made field by field, and createRoot builds the placeholder folder with id 0.
 */
package com.cybezo.model.item;

public class FolderItem extends BaseItem implements Cloneable {

    protected Boolean is_invited_collab_folder;

    protected Boolean is_owned_collab_folder;


    protected Boolean is_external_collab_folder;

    /**
     * Compared with FOLDER_TYPE constant names, such as "department_main". Other values are kept
     * as they are but are not department folders.
     */
    protected String folder_type;


    public enum FOLDER_TYPE {
        department_main,
        department_common
    }

    public FolderItem clone() throws CloneNotSupportedException {
        super.clone();
        // The copy is built field by field. Arrays, lists and users are shared references, not
        // copies.
        FolderItem item = new FolderItem();
        item.id = this.id;
        item.parent_folder_id = parent_folder_id;
        item.type = type;
        item.name = name;
        item.size = size;
        item.created_at = created_at;
        item.modified_at = modified_at;
        item.permissions = permissions;
        item.description = description;
        item.is_frequently_used_item = is_frequently_used_item;
        item.in_trash = in_trash;
        item.frequently_used_item_id = frequently_used_item_id;
        item.shared = shared;
        item.user_id = user_id;
        item.deleted_at = deleted_at;
        item.tags = tags;
        item.lock_user = lock_user;
        item.owned_by = owned_by;
        item.is_share_disabled = is_share_disabled;
        item.is_share_link_public_access_disabled = is_share_link_public_access_disabled;
        item.is_share_link_download_disabled = is_share_link_download_disabled;
        item.is_invited_collab_folder = is_invited_collab_folder;
        item.is_owned_collab_folder = is_owned_collab_folder;
        item.is_external_collab_folder = is_external_collab_folder;
        item.folder_type = folder_type;
        return item;
    }

    /**
     * Id 0 and type "folder" make isFolder true. Equality with other items then rests on the id 0.
     */
    public static FolderItem createRoot(String name) {
        FolderItem item = new FolderItem();
        item.setId(0L);
        item.setName(name);
        item.setType("folder");
        return item;
    }

    public String getFolder_type() {
        return folder_type;
    }

    public Boolean getIs_external_collab_folder() {
        return is_external_collab_folder;
    }

    public Boolean getIs_invited_collab_folder() {
        return is_invited_collab_folder;
    }

    public boolean getIs_owned_collab_folder() {

        // A missing flag is reported as false rather than null.
        return is_owned_collab_folder != null ? is_owned_collab_folder : false;
    }

    public boolean isCollaberFolder() {
        // Only invited or owned collaboration counts here. The external flag is checked separately
        // by isExternalCollabFolder.
        return (is_invited_collab_folder != null && is_invited_collab_folder)
                ||
                (is_owned_collab_folder != null && is_owned_collab_folder);
    }

    public boolean isDepartmentFolder() {
        // The match is exact and case-sensitive against the enum names, "department_common" or
        // "department_main".
        return folder_type != null && (folder_type.equals(FOLDER_TYPE.department_common.name()) || folder_type.equals(FOLDER_TYPE.department_main.name()));
    }

    /**
     * 外部协作
     */
    public boolean isExternalCollabFolder() {
        // Null counts as false.
        return is_external_collab_folder != null && is_external_collab_folder;
    }

    public void setFolder_type(String folder_type) {
        this.folder_type = folder_type;
    }

    public void setIs_external_collab_folder(Boolean is_external_collab_folder) {
        this.is_external_collab_folder = is_external_collab_folder;
    }

    public void setIs_invited_collab_folder(Boolean is_invited_collab_folder) {
        this.is_invited_collab_folder = is_invited_collab_folder;
    }

    public void setIs_owned_collab_folder(Boolean is_owned_collab_folder) {
        this.is_owned_collab_folder = is_owned_collab_folder;
    }
}
