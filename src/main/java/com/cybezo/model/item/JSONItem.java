/*
 * A flat carrier for item data in public fields. It holds the union of the file and folder fields,
 * so fastjson can bind a response without knowing the item's kind first. convertItem reads type
 * and builds either a FolderItem or a FileItem. The shared fields go through updateBaseItem, and
 * each kind then adds its own fields. The updateItem overloads go the other way, refilling this
 * object from a BaseItem subclass, another JSONItem, or an Item. Lists, arrays and users are
 * assigned by reference in every direction, so the source and target share them.
 */
package com.cybezo.model.item;

import com.cybezo.model.Item;
import com.cybezo.model.Tag;
import com.cybezo.model.User;
import com.cybezo.model.permission.Permissions;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class JSONItem implements Serializable {

    public Long id;
    public Long user_id;
    public Integer shared;
    public String[] permissions;
    public Long parent_folder_id;
    public String type;
    public String name;
    public Long size;

    public String description;
    public Long created_at;
    public Boolean in_trash;
    public Long modified_at;

    public Long deleted_at;

    public List<Tag> tags;
    public User lock_user;
    public User owned_by;
    public Boolean is_frequently_used_item;

    public Boolean copy_move_allowed;
    public Integer frequently_used_item_id;

    public boolean is_share_disabled;

    public boolean is_share_link_public_access_disabled;

    public boolean is_share_link_download_disabled;

    public Boolean is_invited_collab_folder;

    public Boolean is_owned_collab_folder;
    public Boolean is_external_collab_folder;

    public String folder_type;
    public Boolean small_thumbnail_generated;
    public Boolean median_thumbnail_generated;

    /**
     * Starts at 0, so a response without this key still gives a count.
     */
    public int comments_count = 0;
    public boolean is_deleted;
    public String extension_category;
    public String preview_category;
    public String file_version_key;
    /**
     * Copies only the fields declared on BaseItem, reaching the protected fields because both
     * classes share a package. The callers then fill in the fields of their own kind.
     */
    private void updateBaseItem(BaseItem baseItem) {
        baseItem.id = this.id;
        baseItem.parent_folder_id = parent_folder_id;
        baseItem.type = type;
        baseItem.name = name;
        baseItem.size = size;
        baseItem.created_at = created_at;
        baseItem.modified_at = modified_at;
        baseItem.permissions = permissions;
        baseItem.description = description;
        baseItem.is_frequently_used_item = is_frequently_used_item;
        baseItem.in_trash = in_trash;
        baseItem.frequently_used_item_id = frequently_used_item_id;
        baseItem.shared = shared;
        baseItem.user_id = user_id;
        baseItem.deleted_at = deleted_at;
        baseItem.tags = tags;
        baseItem.lock_user = lock_user;
        baseItem.owned_by = owned_by;
        baseItem.is_share_disabled = is_share_disabled;
        baseItem.is_share_link_public_access_disabled = is_share_link_public_access_disabled;
        baseItem.is_share_link_download_disabled = is_share_link_download_disabled;

    }

    public BaseItem convertItem() {
        // Decided by type alone: "folder" gives a FolderItem, and anything else, null included,
        // gives a FileItem.
        return isFolder() ? convertToFolder() : convertToFile();
    }

    public FileItem convertToFile() {
        FileItem fileItem = new FileItem();
        updateBaseItem(fileItem);
        // The file-only fields. Folder fields such as folder_type are not carried into a FileItem.
        fileItem.comments_count = comments_count;
        fileItem.small_thumbnail_generated = small_thumbnail_generated;
        fileItem.median_thumbnail_generated = median_thumbnail_generated;
        fileItem.is_deleted = is_deleted;
        fileItem.extension_category = extension_category;
        fileItem.preview_category = preview_category;
        fileItem.file_version_key = file_version_key;
        fileItem.is_share_link_public_access_disabled = is_share_link_public_access_disabled;
        fileItem.is_share_link_download_disabled = is_share_link_download_disabled;

        return fileItem;
    }

    public FolderItem convertToFolder() {
        FolderItem folderItem = new FolderItem();
        updateBaseItem(folderItem);
        // The folder-only fields. Thumbnail, preview and version data are not carried into a
        // FolderItem.
        folderItem.is_invited_collab_folder = is_invited_collab_folder;
        folderItem.is_owned_collab_folder = is_owned_collab_folder;
        folderItem.is_external_collab_folder = is_external_collab_folder;
        folderItem.folder_type = folder_type;
        folderItem.is_share_link_public_access_disabled = is_share_link_public_access_disabled;
        folderItem.is_share_link_download_disabled = is_share_link_download_disabled;
        return folderItem;
    }

    public boolean isDepartmentFolder() {
        return folder_type != null && (folder_type.equals(FolderItem.FOLDER_TYPE.department_common.name()) || folder_type.equals(FolderItem.FOLDER_TYPE.department_main.name()));
    }

    public boolean isExternalCollabFolder(long current_enterprise_id) {
        // True when the external flag is set, or when the owner is known and belongs to another
        // enterprise. For example, an owner with enterprise id 7 seen from enterprise 3 gives
        // true, even if the flag is null.
        return (is_external_collab_folder != null && is_external_collab_folder) || (owned_by != null && current_enterprise_id != owned_by.getEnterprise_id());
    }

    public boolean isFolder() {
        return "folder".equals(type);
    }

    public Long getId() {
        return id;
    }

    public Permissions[] parsePermissions() {
        // The same conversion as BaseItem's array form: each name goes through Permissions.create,
        // and a null or empty array gives null.
        if (permissions != null && permissions.length > 0) {
            Permissions[] result = new Permissions[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                result[i] = Permissions.create(permissions[i]);
            }
            return result;
        }
        return null;
    }

    public void updateItem(BaseItem baseItem) {
        // is_share_disabled is not read here, so it keeps its earlier value in this overload.
        this.id = baseItem.id;
        this.parent_folder_id = baseItem.parent_folder_id;
        this.type = baseItem.type;
        this.name = baseItem.name;
        this.size = baseItem.size;
        this.created_at = baseItem.created_at;
        this.modified_at = baseItem.modified_at;
        this.permissions = baseItem.permissions;
        this.description = baseItem.description;
        this.is_frequently_used_item = baseItem.is_frequently_used_item;
        this.in_trash = baseItem.in_trash;
        this.frequently_used_item_id = baseItem.frequently_used_item_id;
        this.shared = baseItem.shared;
        this.user_id = baseItem.user_id;
        this.deleted_at = baseItem.deleted_at;
        this.tags = baseItem.tags;
        this.lock_user = baseItem.lock_user;
        this.owned_by = baseItem.owned_by;
        this.is_share_link_public_access_disabled = baseItem.is_share_link_public_access_disabled;
        this.is_share_link_download_disabled = baseItem.is_share_link_download_disabled;
        // The cast relies on the kind matching the type. A BaseItem whose type is "folder" must be
        // a FolderItem, and any other must be a FileItem, or a ClassCastException is thrown. The
        // fields of the other kind keep whatever values they had.
        if (baseItem.isFolder()) {
            this.is_invited_collab_folder = ((FolderItem) baseItem).is_invited_collab_folder;
            this.is_owned_collab_folder = ((FolderItem) baseItem).is_owned_collab_folder;
            this.is_external_collab_folder = ((FolderItem) baseItem).is_external_collab_folder;
            this.folder_type = ((FolderItem) baseItem).folder_type;

        } else {
            this.small_thumbnail_generated = ((FileItem) baseItem).small_thumbnail_generated;
            this.median_thumbnail_generated = ((FileItem) baseItem).median_thumbnail_generated;
            this.is_deleted = ((FileItem) baseItem).is_deleted;
            this.extension_category = ((FileItem) baseItem).extension_category;
            this.preview_category = ((FileItem) baseItem).preview_category;
            this.file_version_key = ((FileItem) baseItem).file_version_key;
            this.comments_count = ((FileItem) baseItem).comments_count;
        }
    }

    //update all value form JSONItem
    public void updateItem(JSONItem jsonItem) {
        // Unlike the BaseItem overload, this copies every field, folder and file fields alike,
        // along with copy_move_allowed.
        this.id = jsonItem.id;
        this.parent_folder_id = jsonItem.parent_folder_id;
        this.type = jsonItem.type;
        this.name = jsonItem.name;
        this.size = jsonItem.size;
        this.created_at = jsonItem.created_at;
        this.modified_at = jsonItem.modified_at;
        this.permissions = jsonItem.permissions;
        this.description = jsonItem.description;
        this.is_frequently_used_item = jsonItem.is_frequently_used_item;
        this.in_trash = jsonItem.in_trash;
        this.frequently_used_item_id = jsonItem.frequently_used_item_id;
        this.shared = jsonItem.shared;
        this.user_id = jsonItem.user_id;
        this.deleted_at = jsonItem.deleted_at;
        this.tags = jsonItem.tags;
        this.lock_user = jsonItem.lock_user;
        this.owned_by = jsonItem.owned_by;
        this.is_share_disabled = jsonItem.is_share_disabled;
        this.is_share_link_public_access_disabled = jsonItem.is_share_link_public_access_disabled;
        this.is_share_link_download_disabled = jsonItem.is_share_link_download_disabled;

        this.is_invited_collab_folder = jsonItem.is_invited_collab_folder;
        this.is_owned_collab_folder = jsonItem.is_owned_collab_folder;
        this.is_external_collab_folder = jsonItem.is_external_collab_folder;
        this.folder_type = jsonItem.folder_type;

        this.small_thumbnail_generated = jsonItem.small_thumbnail_generated;
        this.median_thumbnail_generated = jsonItem.median_thumbnail_generated;
        this.is_deleted = jsonItem.is_deleted;
        this.extension_category = jsonItem.extension_category;
        this.preview_category = jsonItem.preview_category;
        this.file_version_key = jsonItem.file_version_key;
        this.comments_count = jsonItem.comments_count;
        this.copy_move_allowed = jsonItem.copy_move_allowed;

    }

    //update values from an Item of the file pages' bundles
    public void updateItem(Item item) {
        // Only the listed fields are refreshed. Others, for example lock_user, folder_type,
        // comments_count and the share flags, keep their previous values.
        this.id = item.getId();
        this.parent_folder_id = item.getParentID();
        this.type = item.getType();
        this.name = item.getName();
        this.size = item.getSize();
        this.created_at = item.getCreated_at();
        this.modified_at = item.getModified_at();
        this.permissions = item.getPermissions();
        this.description = item.getDescription();
        this.is_frequently_used_item = item.getIs_frequently_used_item();
        this.in_trash = item.getIn_trash();
        this.frequently_used_item_id = item.getFrequently_used_item_id();
        this.shared = item.getShared();
        this.user_id = item.getUser_id();
        this.deleted_at = item.getDeleted_at();
        // Arrays.asList gives a fixed-size list backed by the array, so adding or removing tags
        // through it throws UnsupportedOperationException.
        this.tags = item.getTags() != null ? Arrays.asList(item.getTags()) : null;
        this.is_invited_collab_folder = item.getIs_invited_collab_folder();
        this.is_owned_collab_folder = item.getIs_owned_collab_folder();
        this.is_external_collab_folder = item.getIs_external_collab_folder();
        this.small_thumbnail_generated = item.getSmall_thumbnail_generated();
        this.median_thumbnail_generated = item.getMedian_thumbnail_generated();
        this.extension_category = item.getExtension_category();
        this.file_version_key = item.getFile_version_key();
        this.owned_by = item.getOwned_by();
    }

}
