package com.cybezo.contacts.addcontact;

import com.cybezo.R;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;

class AddContactsActivityNew$5 implements OnPageItemSelectedStateChangedListener {
    final AddContactsActivityNew activity;

    /**
     * The member tab shows its count; for example, 3 picked gives the member label, bracket_start,
     * 3, bracket_end. At 0 it shows the plain label. The tab is null while the strip is hidden.
     */
    @Override
    public void onItemSelectedStateChanged(int selectedItemCount, boolean state) {
        if (activity.memberTab != null) {
            activity.memberTab.a(selectedItemCount > 0 ?
                    activity.getString(R.string.member) + activity.getString(R.string.bracket_start) + selectedItemCount
                            + activity.getString(R.string.bracket_end) :
                    activity.getString(R.string.member));
        }
        activity.updateSelectButton();
    }

    AddContactsActivityNew$5(AddContactsActivityNew addContactsActivityNew) {
        this.activity = addContactsActivityNew;
    }
}
