/*
 * Holds a folder's child bundle, ancestor path, parent item and shared link, each set and read
 * through plain accessors. convertToPath turns the stored ancestor list plus the folder itself
 * into a list of folder items, and newRootFolder builds the top folder, which has id 0.
 */
package com.cybezo.model;

import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;

import java.util.ArrayList;

public class Folder extends JSONItem {

	private DataTypes.FolderItemBundle children;

	private ArrayList<JSONItem> path;

	private JSONItem parent;

	private DataTypes.SharedLink shared_link;

	public static String ROOT_FOLDER_NAME = "全部文件";

	/**
	 * The id of 0 makes convertToPath leave this folder's own entry off, since only ids above 0
	 * are appended.
	 */
	public static Folder newRootFolder() {
		Folder root = new Folder();
		root.id = 0L;
		root.name = "全部文件";
		root.type = "folder";
		return root;
	}

	/**
	 * Converts each path entry in stored order, then appends this folder. A null path yields just
	 * this folder, or an empty list for the root. Example: path [A, B] and id 7 gives [A, B,
	 * this].
	 */
	public ArrayList<FolderItem> convertToPath() {
		ArrayList<FolderItem> newPath = new ArrayList<FolderItem>();
		if (path != null) {
			for (int i = 0; i < path.size(); i++) {
				JSONItem item = path.get(i);
				if (i > 0) {
					// Sets the parent_folder_id of each entry after the first to the id of the entry
					// before it. The stored path items are changed in place.
					item.parent_folder_id = path.get(i - 1).id;
				}
				newPath.add(item.convertToFolder());
			}
		}
		if (id > 0)
			newPath.add(this.convertToFolder());
		return newPath;
	}

	public DataTypes.FolderItemBundle getChildren() {
		return children;
	}

	public JSONItem getParent() {
		return parent;
	}

	public ArrayList<JSONItem> getPath() {
		return path;
	}

	public DataTypes.SharedLink getShared_link() {
		return shared_link;
	}

	public void setChildren(DataTypes.FolderItemBundle children) {
		this.children = children;
	}

	public void setParent(JSONItem parent) {
		this.parent = parent;
	}

	public void setPath(ArrayList<JSONItem> path) {
		this.path = path;
	}

	public void setShared_link(DataTypes.SharedLink shared_link) {
		this.shared_link = shared_link;
	}
}
