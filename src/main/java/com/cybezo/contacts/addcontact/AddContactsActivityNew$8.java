package com.cybezo.contacts.addcontact;

import com.cybezo.contacts.addcontact.fragment.DepartmentListFragment;
import com.cybezo.contacts.addcontact.listener.OnPageListLoadSuccess;

class AddContactsActivityNew$8 implements OnPageListLoadSuccess {
    final AddContactsActivityNew activity;

    @Override
    public void onLoadSuccess(boolean isDataExist) {
        // On an empty department load, the guide appears only if the department page is on screen.
        // That keeps a preloaded offscreen page quiet.
        if (!isDataExist && "containDepartment".equals(activity.showList[activity.viewPager.getCurrentItem()])) {
            DepartmentListFragment f = ((DepartmentListFragment) activity.getDepartmentFragment());
            if (f != null) {
                f.showUserGuide();
            }
        }
    }

    AddContactsActivityNew$8(AddContactsActivityNew addContactsActivityNew) {
        this.activity = addContactsActivityNew;
    }
}
