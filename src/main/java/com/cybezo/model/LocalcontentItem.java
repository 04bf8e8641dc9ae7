/*
 * Keeps a file in the local transfer store: an Item plus format, path, kind, a transfer state and
 * the progress counters total and currentCount. An instance is filled from a remote Item through
 * updateLocalItem, from a stored row through the long constructors, or from a local file path for
 * upload, and toLocalItem turns it into a LocalItem record. Downloads are keyed by id and uploads
 * by path, and equals follows the same split: ids decide, and when both ids are null the paths
 * decide. Timestamps here are whole seconds from getCurrentTimeSap.
 */
package com.cybezo.model;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.utils.FileUtils;

import java.io.File;
import java.io.Serializable;

public class LocalcontentItem extends Item implements Serializable, Cloneable {

	/**
	 * Column names and their SQL types, matched by index; both arrays hold 13 entries, so
	 * Fields[9] "path" is stored as FieldType[9] "text". These hide Item's own Fields and
	 * FieldType, so an edit must keep the two lists the same length.
	 */
	public static String[] Fields = new String[] {"id",
		"parentID", "format", "name", "size","created_at","modified_at","file_version_key",
		 "description","path","kind","state","extension_category"};
	public static String[] FieldType = new String[] {"Long PRIMARY KEY",
		"Long", "text", "text", "text","text","text","text","text","text","text","text","text"};
	/**
	 * the file format
	 */
     private String format,path,kind,state;
     /**
      * Progress counters that toString prints; clone does not copy them, so a clone starts at 0
      * for both.
      */
     public long total,currentCount;
     /**
      * A fresh item waits to be downloaded, and its modified time is the current time.
      */
     public LocalcontentItem(){
    	 this.state=DataTypes.Transport_State.download_waitting.name();
    	 this.modified_at=getCurrentTimeSap();
     }
     /**
      * At this point state and modified_at are still null, so updateLocalItem sets the state to
      * download waiting and stamps modified_at with the current time rather than the remote item's
      * time.
      */
     public LocalcontentItem(Item item){
    	 updateLocalItem(item);
     }
	 public void updateLocalItem(Item item){
		    this.id=item.id;
			// A parent of null or 0 is not copied, so an update with parent 0 keeps the parent
			// already set.
			if(item.parentID!=null&&!item.parentID.equals(0L))
		    this.parentID=item.parentID;
			this.type=item.type;
			this.name=item.name;
			this.created_at=item.created_at;
			// Only an item that already has a modified time takes the remote one; on the first
			// call the local clock is used.
			if(this.modified_at==null)
			this.modified_at=getCurrentTimeSap();
			else
				this.modified_at=item.getModified_at();
			this.file_version_key=item.file_version_key;
			this.permissions=item.permissions;
			this.description=item.description;
			this.is_frequently_used_item=item.is_frequently_used_item;
			this.in_trash=item.in_trash;
			this.is_invited_collab_folder=item.is_invited_collab_folder;
			this.is_owned_collab_folder=item.is_owned_collab_folder;
			this.frequently_used_item_id=item.frequently_used_item_id;
			this.shared=item.shared;
			// getSize turns a null size into 0, so size is never null after an update.
			this.size=item.getSize();
			this.extension_category=item.getExtension_category();
			this.user_id=item.getUser_id();
			// An existing transfer state survives updates; only a missing one is reset to download
			// waiting. path, format and kind are not touched here either.
			if(state==null)
				state=DataTypes.Transport_State.download_waitting.name();
			this.tags = item.getTags();
	}
	
	
	/**
	 * This item as the record the transfer list and offline tables keep: file_id and fileitem
	 * name the remote file, and the local id is left for the table to give.
	 */
	public LocalItem toLocalItem() {
		LocalItem localItem = new LocalItem();
		localItem.updateLocalItem(this);
		// The id is cleared so the table can give the record its own id, while the remote id moves
		// to file_id, which becomes 0 when this item has no id.
		localItem.setId(null);
		localItem.setFile_id(id == null ? 0 : id);
		localItem.setPath(path);
		localItem.setKind(kind);
		localItem.setState(state);
		localItem.setFormat(format);
		FileItem fileItem = new FileItem();
		fileItem.setId(id);
		fileItem.setName(name);
		fileItem.setFile_version_key(file_version_key);
		localItem.setFileitem(fileItem);
		return localItem;
	}

	public LocalcontentItem(Long id){
		this.id=id;
	}
	/**
	 * Parameter order follows Fields, with user_id added at the end; user_id is a primitive long
	 * and is boxed into the Long field.
	 */
	public LocalcontentItem(Long id, Long parentID, String format, String name, Long size,Long created_at,
			Long modified_at,String file_version_key,String description,String path,String kind,String state,
			String extension_category,long user_id) {
		this.id = id;
		this.parentID = parentID;
		this.format = format;
		this.name = name;
		this.size=size;
		this.created_at=created_at;
		this.modified_at=modified_at;
		this.file_version_key=file_version_key;
		this.description=description;
		this.path=path;
		this.kind=kind;
		this.state=state;
		this.extension_category=extension_category;
		this.user_id=user_id;
	}
	
	public LocalcontentItem(Long id, Long parentID, String format, String name, Long size,Long created_at,
			Long modified_at,String file_version_key,String description,String path,String kind,String state,
			String extension_category,long user_id,String tags) {
		this.id = id;
		this.parentID = parentID;
		this.format = format;
		this.name = name;
		this.size=size;
		this.created_at=created_at;
		this.modified_at=modified_at;
		this.file_version_key=file_version_key;
		this.description=description;
		this.path=path;
		this.kind=kind;
		this.state=state;
		this.extension_category=extension_category;
		this.user_id=user_id;
		this.tags = convertJsonToTags(tags);
	}
	
	/**
	 * Builds an upload entry from a file on disk: the name comes from the path, the size from
	 * File.length (0 when no file exists there), and both timestamps from the current time. The id
	 * stays null.
	 */
	public LocalcontentItem(final String path,long parentID){
		  setPath(path);
		  setParentID(parentID);
		  setName(FileUtils.getFileNameByPath(path));
		  setSize(new File(path).length());
		  setCreated_at(getCurrentTimeSap());
		  setModified_at(getCurrentTimeSap());
		  setState(DataTypes.Transport_State.upload_waitting.name());
	}
	
	
	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param format
	 *            the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the kind
	 */
	public String getKind() {
		return kind;
	}
	/**
	 * @param kind
	 *            the kind to set
	 */
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append(", ")
				.append(parentID).append(", ").append("'")
				.append(format).append("', ").append("'").append(name)
				.append("', ").append("'").append(size)
				.append("','").append(created_at).append("','").append(modified_at).append("','")
				.append(file_version_key).append("','")
				.append(description)
				.append("','").append(path).append("','").append(kind).append("','").append(state).append("','")
				.append(total).append("','").append(currentCount);
		return sb.toString();
	}

	/**
	 * String.valueOf turns a null id into the text "null", so every item without an id shares that
	 * key.
	 */
	public String getDownloadKey(){
	   return String.valueOf(id);	
	}
	
	public String getUploadKey(){
		return path;	
	}

	/**
	 * If both ids are equal, the items match. The reference test that follows can only pass when
	 * both ids are null, and then the paths decide: two null paths match. With both ids null and
	 * only this path null, equals on the other's path returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof LocalcontentItem){
			if(id!=null&&id.equals(((LocalcontentItem) o).id))
		    return true;
			else if(((LocalcontentItem) o).id==id){
				if(((LocalcontentItem) o).path==null){
					if(this.path==null)
						return true;
				}else
				return ((LocalcontentItem) o).path.equals(path);
			}
		}else if(o instanceof Item){
			// A plain Item is compared by id alone, so path plays no part.
			if(id!=null&&id.equals(((Item) o).id))
				   return true;
		}
			return false;
	}

	
	/**
	 * Example: 1500 ms gives 1, because the division drops the remainder.
	 */
	public static long getCurrentTimeSap(){
		 return System.currentTimeMillis()/1000;
	 }
	@Override
	public LocalcontentItem clone() throws CloneNotSupportedException {
		// The no-arg constructor first sets a waiting state and the current time; the state is
		// then overwritten with this item's value. Fields not listed below, such as permissions,
		// tags, type and the flags, keep their defaults.
		LocalcontentItem item=new LocalcontentItem();
		item.id=id;
		item.id=this.id;
		item.parentID=parentID;
		item.format=format;
		item.name=name;
		item.size=size;
		item.created_at=created_at;
		item.modified_at=modified_at;
		item.file_version_key=file_version_key;
		item.description=description;
		item.path=path;
		item.kind=kind;
		item.state=state;
		item.extension_category=extension_category;
		item.user_id=user_id;
		return item;
	}
	

}
