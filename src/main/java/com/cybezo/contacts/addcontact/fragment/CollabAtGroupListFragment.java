/*
 * Shows the group list scoped by the item_typed_id taken from the activity intent, reusing
 * GroupListFragment for display and overriding only how the data is fetched.
 */
package com.cybezo.contacts.addcontact.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

import java.util.HashMap;

public class CollabAtGroupListFragment extends GroupListFragment {
    protected String itemTypedId = null;
    @Override
    protected DataTypes.ContactsItemBundle searchGroups(String filter) {
        final BaseActivity activity = (BaseActivity) getActivity();
        HashMap<String, Object> params = new HashMap<>();
        params.put("item_typed_id", itemTypedId);
        if (filter != null && !"".equals(filter))
            return NetworkManager.getInstance(activity).searchContacts(params, filter, true, 1, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException e) {
                    return true;
                }
            });
        return NetworkManager.getInstance(activity).getContacts(params, true, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        itemTypedId = intent.getExtras().getString("item_typed_id");
    }
}
