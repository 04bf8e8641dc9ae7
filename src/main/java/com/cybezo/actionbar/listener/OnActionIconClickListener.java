package com.cybezo.actionbar.listener;

import android.view.View;

import com.cybezo.actionbar.actions.ActionIconBeen;

/**
 * Gets the clicks of the ActionButtonContainers actions that have no own listener.
 */
public interface OnActionIconClickListener {
    void onActionIconClick(ActionIconBeen been, View view);
}
