package com.cybezo.model;

import android.content.Context;

import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.utils.SettingProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Folders' collaborators. Users go in collab_users_info; the group list is not read by any method
 * here.
 */
public class DataTypes$FolderCollaberBundle implements Serializable {

	public ArrayList<Contact> exists_users;

	public ArrayList<Collaber> collab_users_info;// 用户
	public ArrayList<Collaber> collab_groups_info;// 组
	public boolean success;

	/**
	 * 所有Collaber中找到所有者类型
	 */
	public Collaber getCollaberOwner() {
		Iterator<Collaber> iterator = collab_users_info.iterator();
		while (iterator.hasNext()) {
			Collaber collaber1 = iterator.next();
			// The first owner-role entry wins. A group flagged current_user also counts as owner,
			// so the result can be a group. Returns null when nothing matches.
			if (collaber1.final_role.equals(CollaberRole.owner.name())
					|| (collaber1.isGroup() && collaber1.current_user))
				return collaber1;
		}
		return null;
	}

	/**
	 * 从所有Collaber中找到当前用户对应的Collaber,找不到时返回最后一个当前用户所在的组或部门
	 */
	public Collaber getCurrentUserCollaber(Context context) {
		Contact currentUser = SettingProvider.o(context);
		Collaber cur = null;
		if (collab_users_info != null) {
			for (Collaber collaber1 : collab_users_info) {
				// 找到自己
				if (!collaber1.isGroup() && !collaber1.isDepartment() || !collaber1.current_user) {
					if (collaber1.user.getId() == currentUser.getId())
						return collaber1;
				} else {
					cur = collaber1;
				}
			}
		}
		return cur;
	}

	/**
	 * 判断已存在的用户中是否有该企业的联系人
	 */
	public boolean hasExistInInsideCollaber(long enterpriseId) {
		if (exists_users != null) {
			for (Contact contact : exists_users) {
				if (contact.getEnterprise_id() == enterpriseId) {
					// An enterprise id of 0 or below never counts as a match, even when the ids
					// are equal.
					if (enterpriseId > 0)
						return true;
				}
			}
		}
		return false;
	}

	public boolean hasExistInOutsideCollaber(long enterpriseId) {
		if (exists_users != null) {
			for (Contact contact : exists_users) {
				// A contact is skipped only if it has the given id and that id is positive. Any
				// other contact returns true at once. A null or empty list gives false.
				if (contact.getEnterprise_id() == enterpriseId && (contact.getEnterprise_id() > 0 || enterpriseId > 0))
					continue;
				return true;
			}
		}
		return false;
	}

	public boolean hasInsideCollaber() {
		for (Collaber collaber : collab_users_info) {
			if (isInsideContact(collaber))
				return true;
		}
		return false;
	}

	public boolean hasOutsideCollaber() {
		for (Collaber collaber : collab_users_info) {
			if (!isInsideContact(collaber))
				return true;
		}
		return false;
	}

	public boolean isCollabOwner(Contact contact) {
		Collaber owner = getCollaberOwner();
		if (owner != null) {
			return (owner.user.getId() == contact.getId());
		}
		return false;
	}

	/**
	 * 判断是否为空
	 */
	public boolean isEmptyCollaber() {
		// Counts as empty when no owner is found, or when only one entry (typically the owner) is
		// left.
		return getCollaberOwner() == null || collab_users_info.size() == 1;
	}

	public boolean isInCollaber(User user) {
		for (Collaber collaber : collab_users_info) {
			if (collaber.user.getId() == user.getId() || (collaber.isGroup() && collaber.current_user)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 比较自己的登录名和邀请列表的联系人登录名，自己的所在的 企业id大于0,企业id相同
	 */
	public boolean isInsideCollaber(String currentLoginName, Collaber collaberUser) {
		if (collab_users_info != null) {
			for (Collaber collaber : collab_users_info) {
				if (currentLoginName.equals(collaber.user.getLogin())) {
					if (collaberUser.user.getEnterprise_id() == collaber.user.getEnterprise_id() && collaberUser.user.getEnterprise_id() > 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 所有Collaber中找到其他用户是否为企业内部，有创建人时需要创建人与之比较，没有创建人时看自己是否在组中
	 */
	public boolean isInsideContact(Collaber collaber) {
		// With no owner, the argument is ignored. The result is true when any group entry is
		// flagged current_user.
		Collaber collaberOwner = getCollaberOwner();
		if (collaberOwner == null) {
			for (Collaber collaber1 : collab_users_info) {
				if (collaber1.isGroup() && collaber1.current_user) {
					return true;
				}
			}
			return false;
		} else {
			return collaberOwner.user.getEnterprise_id() == collaber.user.getEnterprise_id();
		}
	}

	/**
	 * 添加Collaber
	 */
	public void appendCollaber(Collaber collaberUser) {
		if (collab_users_info == null) {
			collab_users_info = new ArrayList<Collaber>();
		}
		// contains uses Collaber.equals, so an entry equal to an existing one is dropped and the
		// first copy stays.
		if (!collab_users_info.contains(collaberUser)) {
			collab_users_info.add(collaberUser);
		}
	}

	public void appendCollaber(ArrayList<Collaber> receivers) {
		if (collab_users_info == null) {
			collab_users_info = new ArrayList<Collaber>();
		}
		for (Collaber collaber1 : receivers) {
			appendCollaber(collaber1);
		}
	}

	public void updateCollaber(Collaber collaber) {
		if (collab_users_info != null && collab_users_info.contains(collaber)) {
			int index = collab_users_info.indexOf(collaber);
			// Keeps the list position but replaces the stored entry with the argument, so its
			// newer fields take effect.
			collab_users_info.set(index, collaber);
		}
	}

	public void removeCollaber(Collaber collaber) {
		if (collab_users_info != null && collab_users_info.contains(collaber)) {
			collab_users_info.remove(collaber);
		}
	}

}
