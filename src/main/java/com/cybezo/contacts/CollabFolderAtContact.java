/*
 * Contact picker that lists candidates tied to one item. It reuses AddContactsActivityNew and
 * overrides only the title bar, the list header and the network query. The item id comes from the
 * "item_typed_id" intent extra and is sent back under the same key in each contact request.
 */
package com.cybezo.contacts;

import android.os.Bundle;
import android.view.View;

import com.cybezo.R;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class CollabFolderAtContact extends AddContactsActivityNew{
	protected String item_type_id=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the field is already set for anything the parent's
		// onCreate calls.
		item_type_id = getIntent().getExtras().getString("item_typed_id");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void updateTitleBar(String Title,String textBtn,View.OnClickListener onClickListener,View.OnClickListener backListener) {
	// Ignores the Title and textBtn arguments and always shows a fixed title with the
	// R.string.sure button text.
	super.updateTitleBar("选择协作者",this.getString(R.string.sure),onClickListener,backListener);
	}
	@Override
	protected void updateHeaderAndFooter() {
		initListHeader();
		// Only a header is added; this override adds no footer.
		listView.addHeaderView(mHeaderView, null, true);
	}
	@Override
	protected DataTypes.ContactsItemBundle updateContactListFromNet(String keywords, boolean includeGroup) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("item_typed_id", item_type_id);
		// search_string is sent only for a non-empty keyword, so an empty search asks for the
		// item's full list; includeGroup is not used.
		if(keywords!=null&&!"".equals(keywords))
		params.put("search_string",keywords);
		return NetworkManager.getInstance(this).getContacts(params, true, true, new ExceptionHandleCallBack(){
            @Override
            public boolean handleException(NetworkException e) {
                return false;
            }
        });
	}


}
