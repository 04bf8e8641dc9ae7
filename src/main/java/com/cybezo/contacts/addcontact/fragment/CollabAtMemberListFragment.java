/*
 * Supplies the member list for one collaboration item, reading the item id from the launching
 * intent and sending it with every contact request. A non-empty keyword runs a search and anything
 * else lists all contacts.
 */
package com.cybezo.contacts.addcontact.fragment;

import android.os.Bundle;

import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

import java.util.HashMap;

public class CollabAtMemberListFragment extends MemberListFragment {

    protected String itemTypedId = null;

    @Override
    protected DataTypes.ContactsItemBundle fetchContacts(String keyword) {
        HashMap<String, Object> parmas = new HashMap<>();
        parmas.put("item_typed_id", itemTypedId);
        // A null or empty keyword takes the getContacts branch, which passes the fragment itself
        // as the callback; any other keyword searches with an anonymous handler that reports every
        // exception as handled.
        return keyword != null && !"".equals(keyword) ? NetworkManager.getInstance(getActivity()).searchContacts(parmas, keyword, true, 1, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException e) {
                return true;
            }
        }) : NetworkManager.getInstance(getActivity()).getContacts(parmas, true, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate and kept for the fetches that follow; fetchContacts sends it
        // under the same key.
        itemTypedId = getActivity().getIntent().getExtras().getString("item_typed_id");
    }
}
