/*
 * Holds the state shared by file and folder items, with fields named after the JSON keys they are
 * bound from. Conversion helpers sit alongside the fields. They turn the tag list into a JSON
 * string and back, and turn the owner or lock user into a JSON string and back. They also turn the
 * permissions array into a ";"-joined string and back into Permissions values. Two items are
 * identified by id together with whether each is a folder, and hashCode follows the same rule, so
 * items can be used as keys in hash-based collections. isFolder, which tests type, decides the
 * kind of an item throughout.
 */
package com.cybezo.model.item;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.cybezo.model.Tag;
import com.cybezo.model.User;
import com.cybezo.model.permission.Permissions;

import java.io.Serializable;
import java.util.List;

public abstract class BaseItem implements Serializable {

    @Deprecated
    protected Integer frequently_used_item_id;

    protected Long id;
    protected Long user_id;

    /**
     * Boxed so that a missing value can be told apart. getShared reports null as 0.
     */
    protected Integer shared;
    /**
     * Raw permission names. getPermissionsJson, parsePermissions and parsePermissionsasArray
     * convert them to and from ";"-joined text.
     */
    protected String[] permissions;
    protected Long parent_folder_id;
    protected String type;
    protected String name;
    protected Long size;

    protected User owned_by;

    protected String description;
    protected Long created_at;
    protected Boolean in_trash;
    protected Long modified_at;

    protected Long deleted_at;

    protected List<Tag> tags;
    protected User lock_user;

    protected Boolean is_frequently_used_item;


    protected boolean is_share_disabled;

    protected boolean is_share_link_public_access_disabled;

    protected boolean is_share_link_download_disabled;

    /**
     * Returns the parsed list without storing it in tags. It returns null for null or empty input,
     * and also when parsing throws, after printing the stack trace.
     */
    public List<Tag> convertJsonToTags(String jsontag) {
        List<Tag> list = null;
        if (jsontag != null && !"".equals(jsontag)) {
            try {
                list = JSON.parseArray(jsontag, Tag.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;

    }

    public String convertTagsToJson() {
        // Starts as "", so an item with no tags yields an empty string rather than null.
        String jsonstr = "";
        if (tags != null) {
            // fastjson converts a List to a JSONArray, which makes the cast hold for the list held
            // in tags.
            JSONArray array = (JSONArray) JSON.toJSON(tags);
            jsonstr = array.toJSONString();
        }
        return jsonstr;

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseItem) {
            BaseItem item = (BaseItem) o;
            // The other item must have a non-null id. A file and a folder with the same id are not
            // equal. If o is not a BaseItem it cannot be this object, so Object.equals returns
            // false.
            return item.getId() != null && item.isFolder() == isFolder() && item.getId().equals(getId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals: the id and whether this is a folder.
        return (id == null ? 0 : id.hashCode()) * 31 + (isFolder() ? 1 : 0);
    }

    public Long getCreated_at() {
        return created_at;
    }

    public Long getDeleted_at() {
        return deleted_at;
    }

    public String getDescription() {
        return description;
    }

    @Deprecated
    public Integer getFrequently_used_item_id() {
        return frequently_used_item_id;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIn_trash() {
        return in_trash;
    }

    /**
     * A missing flag counts as false, so callers get a primitive with no unboxing of null.
     */
    public boolean getIs_frequently_used_item() {
        return is_frequently_used_item != null && is_frequently_used_item;
    }

    public User getLock_user() {
        return lock_user;
    }

    public Long getModified_at() {
        return modified_at;
    }

    public String getName() {
        return name;
    }

    public User getOwned_by() {
        return owned_by;
    }

    public Long getParent_folder_id() {
        return parent_folder_id;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Not JSON, despite the name: ["read", "write"] becomes "read;write", and null becomes "".
     * parsePermissions(String) and parsePermissionsasArray reverse it by splitting on ";".
     */
    public String getPermissionsJson() {
        StringBuilder builder = new StringBuilder();
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                builder.append(permissions[i]);
                if (i < permissions.length - 1) {
                    builder.append(";");
                }
            }
        }
        return builder.toString();
    }

    public Integer getShared() {
        return shared == null ? 0 : shared;
    }

    public Long getSize() {
        return size;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public Long getUser_id() {
        return user_id;
    }

    public boolean isFavorite() {
        return getIs_frequently_used_item();
    }

    public boolean isFolder() {
        // Only the exact type "folder" marks a folder. Any other value, null included, is treated
        // as a file.
        return type != null && "folder".equals(type);
    }

    @JSONField(serialize = false)
    public boolean isInTrash() {
        return in_trash != null ? in_trash : false;
    }

    public boolean isMarked() {
        // Also true when only the deprecated id is set and positive. isFavorite looks at the
        // boolean flag alone, so the two can differ.
        return (is_frequently_used_item != null && is_frequently_used_item)
                ||
                (frequently_used_item_id != null && frequently_used_item_id > 0);

    }

    public boolean is_share_disabled() {
        return is_share_disabled;
    }

    public boolean is_share_link_download_disabled() {
        return is_share_link_download_disabled;
    }

    public boolean is_share_link_public_access_disabled() {
        return is_share_link_public_access_disabled;
    }

    public String jsonToLockuser(String lockUser) {
        if (!TextUtils.isEmpty(lockUser)) {
            // Empty or null input leaves lock_user unchanged. The method returns null in every
            // case, so it is called for its side effect.
            lock_user = JSON.parseObject(lockUser, User.class);
        }
        return null;
    }

    public String jsonToOwned_by(String json) {
        if (!TextUtils.isEmpty(json)) {
            owned_by = JSON.parseObject(json, User.class);
        }
        return null;
    }

    public String parseLockUser() {
        // The counterpart of jsonToLockuser: it writes the user as JSON, or gives null when no
        // user is set.
        return lock_user != null ? JSON.toJSONString(lock_user) : null;
    }

    public String parseOwned_by() {
        return owned_by != null ? JSON.toJSONString(owned_by) : null;
    }

    public Permissions[] parsePermissions() {

        return parsePermissions(permissions);
    }

    public Permissions[] parsePermissions(String permissions) {
        if (permissions != null && !"".equals(permissions)) {
            // Trailing empty parts are dropped by split, so ";" gives an empty array and the
            // method returns null.
            String[] array = permissions.split(";");
            if (array != null && array.length > 0) {
                Permissions[] result = new Permissions[array.length];
                for (int i = 0; i < array.length; i++) {
                    // This String form builds each value with Permissions.valueOf. The array form
                    // below uses Permissions.create.
                    result[i] = Permissions.valueOf(array[i]);
                }
                return result;
            }

        }
        return null;
    }

    public Permissions[] parsePermissions(String[] array) {
        // Null or empty input gives null, not an empty array.
        if (array != null && array.length > 0) {
            Permissions[] result = new Permissions[array.length];
            for (int i = 0; i < array.length; i++) {
                result[i] = Permissions.create(array[i]);
            }
            return result;
        }
        return null;
    }

    public String[] parsePermissionsasArray(String permissions) {
        if (permissions != null && !"".equals(permissions)) {
            // Gives the raw pieces with no conversion, for example "a;b" gives ["a", "b"].
            return permissions.split(";");

        }
        return null;

    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public void setDeleted_at(Long deleted_at) {
        this.deleted_at = deleted_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Deprecated
    public void setFrequently_used_item_id(Integer frequently_used_item) {
        this.frequently_used_item_id = frequently_used_item;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIn_trash(Boolean in_trash) {
        this.in_trash = in_trash;
    }

    public void setIs_frequently_used_item(Boolean is_frequently_used_item) {
        this.is_frequently_used_item = is_frequently_used_item;
    }

    public void setIs_share_disabled(boolean is_share_disabled) {
        this.is_share_disabled = is_share_disabled;
    }

    public void setIs_share_link_download_disabled(boolean is_share_link_download_disabled) {
        this.is_share_link_download_disabled = is_share_link_download_disabled;
    }

    public void setIs_share_link_public_access_disabled(boolean is_share_link_public_access_disabled) {
        this.is_share_link_public_access_disabled = is_share_link_public_access_disabled;
    }

    public void setLock_user(User lock_user) {
        this.lock_user = lock_user;
    }

    public void setModified_at(Long modified_at) {
        this.modified_at = modified_at;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwned_by(User owned_by) {
        this.owned_by = owned_by;
    }

    public void setParent_folder_id(Long parent_folder_id) {
        this.parent_folder_id = parent_folder_id;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setShared(Integer shared) {
        this.shared = shared;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }
}
