/*
 * A member list page that loads contacts for a single review. Each fetch sends "review_id" from
 * the fragment's arguments and, for non-empty search text, "search_string" through
 * NetworkManager.getContacts.
 */
package com.cybezo.contacts.addcontact;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.contacts.addcontact.fragment.MemberListFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class ReviewDetailAtFragment extends MemberListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected DataTypes.ContactsItemBundle fetchContacts(String s) {
        Map<String, String> params = new HashMap<>();
        // Bundle.getLong yields 0 when "review_id" is absent from the arguments.
        Bundle bundle = new Bundle(getArguments());
        params.put("review_id", bundle.getLong("review_id") + "");
        // Null and empty search text both mean an unfiltered fetch.
        if (s != null && !"".equals(s)) {
            params.put("search_string", s);
        }
        return NetworkManager.getInstance((Context) mActivity).getContacts(params, true, this);
    }
}
