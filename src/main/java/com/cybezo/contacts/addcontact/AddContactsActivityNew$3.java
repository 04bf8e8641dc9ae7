package com.cybezo.contacts.addcontact;

import android.view.View;

class AddContactsActivityNew$3 implements View.OnClickListener {
    final AddContactsActivityNew activity;

    AddContactsActivityNew$3(AddContactsActivityNew addContactsActivityNew) {
        this.activity = addContactsActivityNew;
    }

    /**
     * The title-bar back arrow acts like the back key, so it closes search first.
     */
    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
