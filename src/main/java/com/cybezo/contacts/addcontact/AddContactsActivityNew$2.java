package com.cybezo.contacts.addcontact;

import com.cybezo.contacts.addcontact.listener.PageListFilterable;
import com.cybezo.framework.BaseFragment;
import com.cybezo.search.OnSearchTextChangeListener;

class AddContactsActivityNew$2 implements OnSearchTextChangeListener {
    final AddContactsActivityNew activity;

    /**
     * Sends each search text change to the visible page. Every page fragment must implement
     * PageListFilterable. Always returns true.
     */
    @Override
    public boolean onSearchTextChange(String s) {
        BaseFragment fragment = activity.getCurrentFragment();
        if (fragment != null) {
            ((PageListFilterable) fragment).filter(s);
        }
        return true;
    }

    AddContactsActivityNew$2(AddContactsActivityNew addContactsActivityNew) {
        this.activity = addContactsActivityNew;
    }
}
