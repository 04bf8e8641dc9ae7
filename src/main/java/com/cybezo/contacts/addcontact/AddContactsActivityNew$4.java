package com.cybezo.contacts.addcontact;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;

class AddContactsActivityNew$4 implements OnRequestSearchContentListener {
    final AddContactsActivityNew activity;

    /**
     * Lets pages read the current search text from the action bar.
     */
    @Override
    public String getSearchContent() {
        return ActionBarHelperNew.getSearchText(activity);
    }

    /**
     * Shows or hides the select icon as the page reports.
     */
    @Override
    public void onSelectStateChanged(boolean isSingleSelected) {
        activity.updateSelectAction(isSingleSelected);
    }

    AddContactsActivityNew$4(AddContactsActivityNew addContactsActivityNew) {
        this.activity = addContactsActivityNew;
    }
}
