/*
 * Contact picker for a file's comments. It sends the "FileID" extra as item_typed_id in each
 * contact request and adds search_string only for a non-empty keyword. The title bar always shows
 * fixed title and button texts, whatever arguments it is given.
 */
package com.cybezo.contacts;

import android.os.Bundle;
import android.view.View;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class FileCommentDetailAtMember extends AddContactsActivityNew {

	@Override
	protected void updateTitleBar(String Title,String textBtn,View.OnClickListener onClickListener,View.OnClickListener backListener) {
	super.updateTitleBar("选择协作者","确定",onClickListener,backListener);
	}
	@Override
	protected void updateHeaderAndFooter() {
		initListHeader();
		listView.addHeaderView(mHeaderView, null, true);
	}

	@Override
	protected DataTypes.ContactsItemBundle updateContactListFromNet(String keywords, boolean includeGroup) {
		Map<String, String> map=new HashMap<String, String>();
		// Reads from a copy of the intent extras, so the intent's own Bundle is left untouched.
		Bundle extras = new Bundle(getIntent().getExtras());
		map.put("item_typed_id",extras.getString("FileID"));
		if(keywords!=null&&!"".equals(keywords))
			map.put("search_string",keywords);
		return  NetworkManager.getInstance(this).getContacts(map,true,true,this);
	}

}
