package com.cybezo.model;

import com.cybezo.model.access.Access;
import com.cybezo.utils.Utils;

import java.io.Serializable;

/**
 * 请求url的时候,用于保存分享的操作,分享的参数等
 */
public class DataTypes$ShareAction implements Serializable {

	public Access access = Access.open;
	public java.lang.Long share_link_id;
	public boolean disable_download = false;
	/**
	 * The default from Utils.a() applies only to actions built directly; Instanceof always
	 * overwrites it.
	 */
	public String due_time = Utils.a();
	public boolean password_protected = false;
	public String password;
	public long[] receiver_ids;
	public String alias;

	public static DataTypes$ShareAction Instanceof(DataTypes$SharedLink sharedLink) {
		DataTypes$ShareAction shareAction = new DataTypes$ShareAction();
		// shareLink
		if (sharedLink.id != 0L)
			shareAction.share_link_id = sharedLink.id;
		else
			shareAction.share_link_id = null;
		// 权限
		if (sharedLink == null || "Public".equalsIgnoreCase(sharedLink.access)) {
			shareAction.access = Access.open;
		} else {
			if (sharedLink.access != null) {
				try {
					shareAction.access = Access.valueOf(sharedLink.access);
				} catch (Exception e) {
					shareAction.access = Access.open;
				}
			} else {
				shareAction.access = Access.open;
			}
		}

		// 下载是否禁止
		shareAction.disable_download = sharedLink.disable_download;

		// 过期显示时间
		if (sharedLink.due_time != null) {
			// The link's due_time is a numeric string formatted here. Null becomes "never_expire",
			// which SharedLink.updateByAction turns back into null.
			shareAction.due_time = Utils.a(Long.valueOf(sharedLink.due_time));
		} else {
			shareAction.due_time = "never_expire";
		}

		shareAction.password_protected = sharedLink.password_protected;
		if (shareAction.password_protected) {
			// TODO 密码
		}
		return shareAction;
	}

	/**
	 * 判断操作是否相同,在没有进行更改操作前是相同的,如果进行了就不相同了
	 * 
	 */
	@Override
	public boolean equals(Object o) {
		// With password_protected set, only the password decides equality; share_link_id and the
		// other side's flag are not compared. Otherwise both flags must match, and both
		// share_link_id values must be null or equal.
		boolean isSame = false;
		if (o instanceof DataTypes$ShareAction) {
			DataTypes$ShareAction shareAction = (DataTypes$ShareAction) o;
			if (this.access == shareAction.access) {
				if (this.disable_download == shareAction.disable_download) {
					if ((due_time != null && shareAction.due_time != null && due_time.equals(shareAction.due_time)) || due_time.equals(shareAction.due_time)) {
						if (password_protected) {
							if (password != null && password.equals(shareAction.password))
								isSame = true;
						} else {
							if (password_protected == shareAction.password_protected) {
								if ((share_link_id == null && shareAction.share_link_id == null) || (share_link_id != null && share_link_id.equals(shareAction.share_link_id))) {
									isSame = true;
								}
							}
						}
					}
				}
			}
		}
		return isSame;
	}
}
