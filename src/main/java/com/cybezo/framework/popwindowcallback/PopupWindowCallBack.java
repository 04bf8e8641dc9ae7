/*
 * Declares four click hooks for popup windows; each one receives the PopupWindow that raised it,
 * so the handler can dismiss it.
 */
package com.cybezo.framework.popwindowcallback;

import android.widget.PopupWindow;

public interface PopupWindowCallBack {

    void onConfirmClick(PopupWindow popBubbleWindow);

    void onCancleClick(PopupWindow popBubbleWindow);

    void onListOneClick(PopupWindow popBubbleWindow);

    void onListTwoClick(PopupWindow popBubbleWindow);

}
