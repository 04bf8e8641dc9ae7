package com.cybezo.model;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.permission.Permissions;

import java.io.Serializable;

/**
 * The basic item, defining the properties common to all items.
 */
public class Item implements Serializable, Cloneable {

	/**
	 * Fields and FieldType are parallel arrays with 16 entries each: FieldType[i] is the column
	 * type for Fields[i]. Add, remove or reorder them together. size and the timestamps are typed
	 * text, while the flags, shared and deleted_at are typed INTEGER.
	 */
	public static String[] Fields = new String[] {"id",
		"parentID", "type", "name", "size","created_at","modified_at","file_version_key","permissions",
		"description","is_frequently_used_item","in_trash","is_invited_collab_folder","is_owned_collab_folder","shared",
		"deleted_at"};
	public static String[] FieldType = new String[] {"INTEGER PRIMARY KEY",
		"INTEGER", "text", "text", "text","text","text","text","text","text","INTEGER","INTEGER","INTEGER","INTEGER","INTEGER","INTEGER"};

	protected Long id, parentID, size;
	protected Long user_id;
	protected String type, name,file_version_key;
	protected String description;
	protected Long created_at, modified_at,deleted_at;
	protected Boolean is_frequently_used_item,in_trash,is_invited_collab_folder,is_owned_collab_folder,median_thumbnail_generated,small_thumbnail_generated,is_external_collab_folder;
	protected String extension_category;
	protected Tag[] tags;

	/**
	 * the permissions of the item
	 * @see Permissions
	 */
	protected String[] permissions;
	/**
	 * the item may be an shortcut in the usual pages,so the frequently_item_id
	 */
	protected Integer frequently_used_item_id;
	protected Integer shared;
	/**
	 * The item's owner; the local store files root folders under the owner's enterprise.
	 */
	protected User owned_by;
	public Item() {
	}
	
	public Item(Long id){
		this.id=id;
	}
	/**
	 * Arguments are positional and many share a type, so order matters. permissions arrives as one
	 * ";"-joined string and tags as a JSON string. A null or empty value for either leaves the
	 * array field null.
	 */
	public Item(Long id, Long parentID, String type, String name,Long size,Long created_at,
				Long modified_at,String file_version_key,String permissions, String description,
				Boolean is_frequently_used_item, Boolean in_trash,Boolean is_invited_collab_folder, Boolean is_owned_collab_folder
			,Boolean is_external_collab_folder,Integer frequently_used_item_id,Integer shared,String extension_category,
			Long user_id,Long deleted_at,String tags) {
		this.id = id; 
		this.parentID = parentID;
		this.type = type; 
		this.name = name; 
		this.size=size; 
		this.created_at=created_at; 
		this.modified_at=modified_at; 
		this.file_version_key=file_version_key; 
		// For example, "a;b" becomes {"a","b"}.
		this.permissions = parsePermissionsasArray(permissions); 
		this.description=description;
		this.is_frequently_used_item=is_frequently_used_item;
		this.in_trash = in_trash;
		this.is_invited_collab_folder=is_invited_collab_folder;
		this.is_owned_collab_folder=is_owned_collab_folder;
		this.is_external_collab_folder=is_external_collab_folder;
		this.frequently_used_item_id = frequently_used_item_id;
		this.extension_category=extension_category;
		this.shared = shared;
		this.user_id=user_id;
		this.deleted_at=deleted_at;
		this.tags = convertJsonToTags(tags);
	}
	
	/**
	 * Copies every field except the two thumbnail flags, which keep this object's values. The
	 * permissions and tags arrays are shared with the source, not copied.
	 */
	public void updateItem(Item item){
		this.id=item.id;
		this.parentID=item.parentID;
		this.type=item.type;
		this.name=item.name;
		this.size=item.size;
		this.created_at=item.created_at;
		this.modified_at=item.modified_at;
		this.file_version_key=item.file_version_key;
		this.permissions=item.permissions;
		this.description=item.description;
		this.is_frequently_used_item=item.is_frequently_used_item;
		this.in_trash=item.in_trash;
		this.is_invited_collab_folder=item.is_invited_collab_folder;
		this.is_owned_collab_folder=item.is_owned_collab_folder;
		this.is_external_collab_folder=item.is_external_collab_folder;
		this.frequently_used_item_id=item.frequently_used_item_id;
		this.extension_category=item.extension_category;
		this.shared=item.shared;
		this.user_id=item.user_id;
		this.deleted_at=item.deleted_at;
		this.tags=item.tags;
	}
	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the parentID
	 */
	public Long getParentID() {
		return parentID;
	}

	/**
	 * @param parentID
	 *            the parentID to set
	 */
	public void setParentID(Long parentID) {
		this.parentID = parentID;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the size
	 */
	public Long getSize() {
		// Returns 0 when size was never set, so callers never unbox null.
		return size==null?0:size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(Long size) {
		this.size = size;
	}

	/**
	 * @return the created_at
	 */
	public Long getCreated_at() {
		return created_at;
	}

	/**
	 * @param created_at
	 *            the created_at to set
	 */
	public void setCreated_at(Long created_at) {
		this.created_at = created_at;
	}

	/**
	 * @return the modified_at
	 */
	public Long getModified_at() {
		return modified_at;
	}

	/**
	 * @param modified_at
	 *            the modified_at to set
	 */
	public void setModified_at(Long modified_at) {
		this.modified_at = modified_at;
	}

	/**
	 * @return the file_version_key
	 */
	public String getFile_version_key() {
		return file_version_key;
	}
	
	public void setTags(Tag[] tags) {
		this.tags = tags;
	}
	
	public Tag[] getTags() {
		return tags;
	}

	/**
	 * @param file_version_key
	 *            the file_version_key to set
	 */
	public void setFile_version_key(String file_version_key) {
		this.file_version_key = file_version_key;
	}

	/**
	 * @param permissions
	 *            the permissions to set
	 */
	public void setPermissions(String[] permissions) {
		this.permissions = permissions;
	}

	/**
	 * @return the permissions
	 */
	public String[] getPermissions() {
		return permissions;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the is_frequently_used_item
	 */
	public Boolean getIs_frequently_used_item() {
		// This getter and the other flag getters below treat an unset flag as false.
		return is_frequently_used_item==null?false:is_frequently_used_item;
	}

	/**
	 * @param is_frequently_used_item
	 *            the is_frequently_used_item to set
	 */
	public void setIs_frequently_used_item(Boolean is_frequently_used_item) {
		this.is_frequently_used_item = is_frequently_used_item;
	}

	/**
	 * @return the in_trash
	 */
	public Boolean getIn_trash() {
		return in_trash==null?false:in_trash;
	}

	/**
	 * @param in_trash
	 *            the in_trash to set
	 */
	public void setIn_trash(Boolean in_trash) {
		this.in_trash = in_trash;
	}

	/**
	 * @return the is_invited_collab_folder
	 */
	public Boolean getIs_invited_collab_folder() {
		return is_invited_collab_folder==null?false:is_invited_collab_folder;
	}

	/**
	 * @param is_invited_collab_folder
	 *            the is_invited_collab_folder to set
	 */
	public void setIs_invited_collab_folder(Boolean is_invited_collab_folder) {
		this.is_invited_collab_folder = is_invited_collab_folder;
	}

	/**
	 * @return the is_owned_collab_folder
	 */
	public boolean getIs_owned_collab_folder() {
		return is_owned_collab_folder==null?false:is_owned_collab_folder;
	}

	/**
	 * @param is_owned_collab_folder
	 *            the is_owned_collab_folder to set
	 */
	public void setIs_owned_collab_folder(Boolean is_owned_collab_folder) {
		this.is_owned_collab_folder = is_owned_collab_folder;
	}

	public boolean getIs_external_collab_folder() {
		return is_external_collab_folder==null?false:is_external_collab_folder;
	}

	public void setIs_external_collab_folder(Boolean is_external_collab_folder) {
		this.is_external_collab_folder = is_external_collab_folder;
	}

	/**
	 * @return the frequently_used_item_id, or -1 if not set
	 */
	public Integer getFrequently_used_item_id() {
		// -1 stands for "not set".
		return frequently_used_item_id==null?-1:frequently_used_item_id;
	}

	/**
	 * @param frequently_used_item_id
	 *            the frequently_used_item_id to set
	 */
	public void setFrequently_used_item_id(Integer frequently_used_item_id) {
		this.frequently_used_item_id = frequently_used_item_id;
	}

	/**
	 * @return the shared
	 */
	public Integer getShared() {
		return shared==null?0:shared;
	}
	
	
	
	public boolean getMedian_thumbnail_generated() {
		return median_thumbnail_generated!=null&&median_thumbnail_generated;
	}

	public boolean getSmall_thumbnail_generated() {
		return small_thumbnail_generated!=null&&small_thumbnail_generated;
	}
	

	public void setSmall_thumbnail_generated(Boolean small_thumbnail_generated) {
		this.small_thumbnail_generated = small_thumbnail_generated;
	}

	/**
	 * @return the user_id
	 */
	public Long getUser_id() {
		return user_id;
	}
	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}
	public User getOwned_by() {
		return owned_by;
	}
	public void setOwned_by(User owned_by) {
		this.owned_by = owned_by;
	}
	public void setExtension_category(String extension_category) {
		this.extension_category = extension_category;
	}
	public String getExtension_category() {
		return extension_category;
	}

	/**
	 * @param shared
	 *            the shared to set
	 */
	public void setShared(Integer shared) {
		this.shared = shared;
	}

	/**
	 * True only for the exact, case-sensitive type "folder". A null type gives false.
	 */
	public boolean isFolder(){
		return !(type==null|| !"folder".equals(type));
	}
	
	/**
	 * @return the deleted_at
	 */
	public Long getDeleted_at() {
		return deleted_at;
	}

	/**
	 * @param deleted_at the deleted_at to set
	 */
	public void setDeleted_at(Long deleted_at) {
		this.deleted_at = deleted_at;
	}

	/**
	 * check the item is or not collab folder
	 * 
	 * @return true if the folder is collab folder
	 */
	public boolean isCollaberFolder() {
		// An unset flag counts as false, so an item with neither flag set is not a collab folder.
		return (is_invited_collab_folder!=null&& is_invited_collab_folder)
				||(is_owned_collab_folder!=null&& is_owned_collab_folder);
	}
	
	
	public boolean isExternalCollabFolder() {
		return (is_external_collab_folder!=null&& is_external_collab_folder);
	}

	/**
	 * check the item is or nor shared
	 * 
	 * @return true if the item is shared
	 */
	public boolean checkShared() {
		// Any non-zero value counts as shared, including negative ones.
		return !(shared==null||shared==0);
	}

	/**
	 * A null tags array becomes "", which convertJsonToTags turns back into null, so a round trip
	 * keeps null.
	 */
	public String convertTagsToJson(){
		if(tags!=null)
			return JSON.toJSONString(tags);
		return "";
	}
	
	/**
	 * Returns null, not an empty array, for null or empty input.
	 */
	public Tag[] convertJsonToTags(String json){
		if(json!=null&&!"".equals(json))
			return JSON.parseObject(json, Tag[].class);
		return null;
	}
	
	/**
	 * Returns null, not an empty array, for null or empty input. String.split drops trailing empty
	 * pieces: "a;b;" gives {"a","b"}, but ";a" gives {"","a"}.
	 */
	public String[] parsePermissionsasArray(String premissions){
		String[] permissionString=null;
		if (!(premissions == null || "".equals(premissions)))
			permissionString = premissions.split(";");
		return permissionString;
	}
	
	/**
	 * Converts each name with Permissions.valueOf, while the array overload below uses
	 * Permissions.create. Null or empty input gives null.
	 */
	public Permissions[] parsePermissions(String premissions){
		Permissions[] rs = null;
		String[] permissionString=null;
		if (!(premissions == null || "".equals(premissions)))
			permissionString = premissions.split(";");
		if (permissionString != null && permissionString.length > 0) {
			rs = new Permissions[permissionString.length];
			for (int i = 0; i < permissionString.length; i++)
				rs[i]=Permissions.valueOf(permissionString[i]);
		}
		return rs;
	}

	
	public Permissions[] parsePermissions(final String[] permissionString) {
		Permissions[] rs = null;
		if (permissionString != null && permissionString.length > 0) {
			rs = new Permissions[permissionString.length];
			for (int i = 0; i < permissionString.length; i++)
				rs[i]=Permissions.create(permissionString[i]);
		}
		return rs;
	}

	/**
	 * Produces the ";"-joined form that parsePermissionsasArray reads back. For example, {"a","b"}
	 * gives "a;b", and null permissions give "".
	 */
	public String getPermissionsJson() {
		StringBuilder sb = new StringBuilder();
		if (this.permissions != null)
			for (int i = 0; i < this.permissions.length; i++) {
				sb.append(this.permissions[i]);
				if (i < this.permissions.length - 1)
					sb.append(";");
			}
		return sb.toString();
	}

	public Permissions[] parsePermissions() {
		return parsePermissions(permissions);
	}

	/**
	 * Equality depends only on id. An item whose id is null never compares equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Item||obj instanceof LocalcontentItem) {
			Long item_id = ((Item) obj).getId();
			return !(item_id == null || !item_id.equals(id));
		}
		return false;
	}
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	/**
	 * Object.clone is shallow, so the copy shares the permissions and tags arrays with the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Item item=(Item) super.clone();
		return item;
	}
	
	
	

	
}
