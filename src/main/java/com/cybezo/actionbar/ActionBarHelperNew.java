package com.cybezo.actionbar;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.cybezo.R;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionButtonContainers;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.framework.BaseActivity;

/**
 * Title bars of the main screen's pages, built on ActionBarHelper's layouts with an
 * ActionButtonContainers for their icons.
 */
public class ActionBarHelperNew {

    /**
     * A page's bar: its title, the search icon and, when canInvite, the invite icon.
     */
    public static void setupHomeActionBar(BaseActivity activity, String title, OnActionIconClickListener listener, boolean canInvite) {
        ActionBarHelper.initIconActionBar(activity, title, false);
        LinearLayout lin_action = (LinearLayout) activity.actionBar.findViewById(R.id.lin_action);
        ActionButtonContainers container = new ActionButtonContainers(activity);
        lin_action.addView(container);
        ActionIconBeen search = new ActionIconBeen(R.drawable.actionbar_search, ActionButtonContainers.getActionId(Action.search), Action.search, activity.getString(R.string.search), null);
        if (canInvite) {
            ActionIconBeen invite = new ActionIconBeen(R.drawable.invite, ActionButtonContainers.getActionId(Action.invite), Action.invite, activity.getString(R.string.invite), null);
            container.setActions(listener, search, invite);
        } else {
            container.setActions(listener, search);
        }
    }

    /**
     * A search bar: typed text goes to listener, the back icon to cancelListener.
     */
    public static void setupSearchActionBar(BaseActivity activity, String hint, SearchView.OnQueryTextListener listener, View.OnClickListener cancelListener) {
        ActionBarHelper.initSearchActionBar(activity, null, true, listener);
        EditText content = (EditText) activity.actionBar.findViewById(R.id.search_content);
        content.setHint(hint);
        content.requestFocus();
        activity.actionBar.findViewById(R.id.back).setOnClickListener(cancelListener);
    }

    /**
     * A plain bar: the title and, when showBack, the back icon.
     */
    public static void setupActionBar(BaseActivity activity, String title, boolean showBack) {
        ActionBarHelper.initSimpleActionBar(activity, title, showBack);
    }
}
