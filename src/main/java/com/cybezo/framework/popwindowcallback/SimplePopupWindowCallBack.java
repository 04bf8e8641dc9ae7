/*
 * Default popup handler. Confirm starts the supplied background task with the stored bundle and
 * then dismisses the window, cancel only dismisses it, and the two list clicks do nothing.
 */
package com.cybezo.framework.popwindowcallback;

import android.os.Bundle;
import android.widget.PopupWindow;

import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;

public class SimplePopupWindowCallBack implements PopupWindowCallBack {

    private BaseActivity mContext;

    private Bundle mBundle;

    private BackgroundTask mTask;

    public SimplePopupWindowCallBack(BaseActivity context, Bundle bundle, BackgroundTask task) {
        mContext = context;
        mBundle = bundle;
        mTask = task;
    }

    @Override
    public void onConfirmClick(PopupWindow popBubbleWindow) {
        // The task from the constructor must be non-null, or this call throws before the window is
        // dismissed.
        mTask.start(mBundle);
        popBubbleWindow.dismiss();
    }

    @Override
    public void onCancleClick(PopupWindow popBubbleWindow) {
        popBubbleWindow.dismiss();

    }

    @Override
    public void onListOneClick(PopupWindow popBubbleWindow) {

    }

    @Override
    public void onListTwoClick(PopupWindow popBubbleWindow) {

    }
}
