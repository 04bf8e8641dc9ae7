package com.cybezo.model;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.item.JSONItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.utils.Utils;

import java.io.Serializable;

public class DataTypes$SharedLink implements Serializable {

	public long id;

	public long created_at;
	public long modified_at;
	public String due_time;
	public String share_link_verification_code;
	public String unique_name;
	public String access;
	public JSONItem item;

	//取消下载
	public boolean disable_download;
	public int download_count_total;
	public int view_count;
	public boolean download_limit;

	public boolean is_sharelink_download_limited;
	public boolean password_protected;
	public boolean has_access_already;

	public Permissions[] permissions;
	// 链接地址
	private String url;

	public String customized_page_title;

	public void setExpired() {
		// "expired" is a marker kept in due_time. Otherwise the field holds a numeric string or
		// null.
		due_time = "expired";
	}

	public boolean isExpired() {
		return "expired".equals(due_time);
	}

	public static DataTypes$SharedLink newInsatnce(String message) {
		DataTypes$SharedLink t = JSON.parseObject(message, DataTypes$SharedLink.class);
		return t;
	}

    public void updateByAction(DataTypes$ShareAction shareAction) { 
        password_protected = shareAction.password_protected; 
        // Both null and "never_expire" clear due_time. Any other value goes through Utils.b and is
        // stored as its string form.
        if(shareAction.due_time != null && !"never_expire".equals(shareAction.due_time))
            due_time = Utils.b(shareAction.due_time) + ""; 
        else 
            due_time = null;
        access = shareAction.access != null ? shareAction.access.name() : null; 
        disable_download = shareAction.disable_download; 
        password_protected = shareAction.password_protected;
    }

	public boolean couldDownload() {
		// Download is allowed only when neither the link nor its item disables it. item must be
		// non-null.
		return !disable_download && !item.is_share_link_download_disabled;
	}

	/**
	 * 是否禁止下载
	 */
	public boolean is_share_link_download_disabled() {
		return item.is_share_link_download_disabled;
	}

	/**
	 * 是否禁止公共访问
	 */
	public boolean is_share_link_public_access_disabled() {
		return item.is_share_link_public_access_disabled;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DataTypes$SharedLink) {
			// Links compare by unique_name alone, which must be non-null on this side.
			return unique_name.equals(((DataTypes$SharedLink) o).unique_name);
		}
		return false;
	}

	public String getUrl(String hostUrl) {
		// Rebuilds and stores url on every call. For example, host "h" and name "abc" give
		// "h/abc".
		url = hostUrl + "/" + unique_name;
		return url;
	}
}
