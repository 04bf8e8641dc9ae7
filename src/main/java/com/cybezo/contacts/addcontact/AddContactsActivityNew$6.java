package com.cybezo.contacts.addcontact;

import com.cybezo.contacts.addcontact.listener.OnPageListLoadSuccess;

class AddContactsActivityNew$6 implements OnPageListLoadSuccess {
    final AddContactsActivityNew activity;

    @Override
    public void onLoadSuccess(boolean isDataExist) {
        if (!isDataExist && activity.getMemberFragment() != null) {
            activity.refreshPage(activity.viewPager.getCurrentItem());
        }
    }

    AddContactsActivityNew$6(AddContactsActivityNew addContactsActivityNew) {
        this.activity = addContactsActivityNew;
    }
}
