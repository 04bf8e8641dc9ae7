package com.cybezo.contacts.addcontact;

import com.cybezo.R;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;

class AddContactsActivityNew$9 implements OnPageItemSelectedStateChangedListener {
    final AddContactsActivityNew activity;

    AddContactsActivityNew$9(AddContactsActivityNew addContactsActivityNew) {
        this.activity = addContactsActivityNew;
    }

    @Override
    public void onItemSelectedStateChanged(int selectedItemCount, boolean state) {
        if (activity.groupTab != null) {
            activity.groupTab.a(selectedItemCount > 0 ?
                    activity.getString(R.string.group) + activity.getString(R.string.bracket_start) + +selectedItemCount
                            + activity.getString(R.string.bracket_end) :
                    activity.getString(R.string.group));
        }
        activity.updateSelectButton();
    }
}
