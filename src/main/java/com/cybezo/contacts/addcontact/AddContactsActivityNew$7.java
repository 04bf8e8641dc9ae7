package com.cybezo.contacts.addcontact;

import com.cybezo.R;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;

class AddContactsActivityNew$7 implements OnPageItemSelectedStateChangedListener {
    final AddContactsActivityNew activity;

    @Override
    public void onItemSelectedStateChanged(int selectedItemCount, boolean isChange) {
        if (activity.departmentTab != null) {
            activity.departmentTab.a(selectedItemCount > 0 ?
                    activity.getString(R.string.department) + activity.getString(R.string.bracket_start) + selectedItemCount
                            + activity.getString(R.string.bracket_end) :
                    activity.getString(R.string.department));
        }
        activity.updateSelectButton();
    }

    AddContactsActivityNew$7(AddContactsActivityNew addContactsActivityNew) {
        this.activity = addContactsActivityNew;
    }
}
