package com.cybezo.contacts.addcontact;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cybezo.widget.view.CybezoFragmentPagerAdapter;

public class AddContactsActivityNew$ContactSwitcherAdapter extends CybezoFragmentPagerAdapter {
    final AddContactsActivityNew activity;

    public AddContactsActivityNew$ContactSwitcherAdapter(AddContactsActivityNew activity, FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment createFragment(int i) {
        if ("containMember".equals(this.activity.showList[i])) {
            return activity.createMemberFragment();
        }
        if ("containDepartment".equals(this.activity.showList[i])) {
            return activity.createDepartmentFragment();
        }
        return activity.createGroupFragment();
    }

    @Override
    public int getCount() {
        return this.activity.showList.length;
    }
}
