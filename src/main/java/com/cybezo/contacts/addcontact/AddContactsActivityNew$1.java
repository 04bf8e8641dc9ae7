package com.cybezo.contacts.addcontact;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;

/**
 * Select returns the picked items to the caller. Search swaps in a search bar whose close button
 * rebuilds the page's title bar.
 */
class AddContactsActivityNew$1 implements OnActionIconClickListener {
    final AddContactsActivityNew activity;

    @Override
    public void onActionIconClick(ActionIconBeen actionIconBeen) {
        if (actionIconBeen.action == Action.select) {
            activity.confirmSelect();
        } else if (actionIconBeen.action == Action.search) {
            // Typed text goes to searchTextChangeListener, which filters the visible page.
            ActionBarHelperNew.showSearchBar(activity, activity.getString(R.string.Contacts), ((AddContactsActivityNew) activity).searchTextChangeListener, new AddContactsActivityNew$1$1(this), null, null);
        }
    }

    AddContactsActivityNew$1(AddContactsActivityNew addContactsActivityNew) {
        this.activity = addContactsActivityNew;
    }
}
