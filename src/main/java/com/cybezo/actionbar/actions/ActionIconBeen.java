package com.cybezo.actionbar.actions;

import android.view.View;

/**
 * One action of an ActionButtonContainers: its icon, view id, text (shown in the more popup) and
 * an optional own click listener.
 */
public class ActionIconBeen {
    public int iconResId;
    public int id;
    public Action action;
    public String text;
    public View.OnClickListener onClickListener;

    public ActionIconBeen(int iconResId, int id, Action action, String text, View.OnClickListener onClickListener) {
        this.iconResId = iconResId;
        this.id = id;
        this.action = action;
        this.text = text;
        this.onClickListener = onClickListener;
    }
}
