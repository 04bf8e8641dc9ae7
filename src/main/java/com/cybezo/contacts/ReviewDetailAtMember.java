/*
 * Contact picker for a review. It sends the "review_id" extra as text in each contact request and
 * adds search_string only for a non-empty keyword. The title bar always shows fixed title and
 * button texts, whatever arguments it is given.
 */
package com.cybezo.contacts;

import android.os.Bundle;
import android.view.View;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class ReviewDetailAtMember extends AddContactsActivityNew {

	@Override
	protected void updateTitleBar(String Title,String textBtn,View.OnClickListener onClickListener,View.OnClickListener backListener) {
	super.updateTitleBar("选择审阅人","确定",onClickListener,backListener);
	}
	@Override
	protected void updateHeaderAndFooter() {
		initListHeader();
		listView.addHeaderView(mHeaderView, null, true);
	}

	@Override
	protected DataTypes.ContactsItemBundle updateContactListFromNet(String keywords, boolean includeGroup) {
		Map<String, String> map=new HashMap<>();
		Bundle extras = new Bundle(getIntent().getExtras());
		// Bundle.getLong returns 0 when the key is missing, so the request then carries "0".
		map.put("review_id",extras.getLong("review_id")+"");
		if(keywords!=null&&!"".equals(keywords))
			map.put("search_string",keywords);
		return  NetworkManager.getInstance(this).getContacts(map, true, true, this);
	}

}
