package com.cybezo.framework.popwindowcallback;

/**
 * Choices of a BottomSlidinDialog (and BaseActivity.showPopDialog).
 */
public interface PopDialogCallBack {

    /**
     * The cancel button was tapped.
     */
    void onCancleClick();

    /**
     * A row was tapped: its position in the dialog's list and its text.
     */
    void OnItemClickListener(int position, String text);
}
