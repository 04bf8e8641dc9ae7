package com.cybezo.contacts.addcontact;

import android.view.View;

class AddContactsActivityNew$1$1
        implements View.OnClickListener {
    final AddContactsActivityNew$1 iconClickListener;

    /**
     * Closing the search bar restores the normal title bar for the current page.
     */
    @Override
    public void onClick(View view) {
        this.iconClickListener.activity.initActionBar();
    }

    AddContactsActivityNew$1$1(AddContactsActivityNew$1 iconClickListener) {
        this.iconClickListener = iconClickListener;
    }
}
