package com.cybezo.dialog;

import android.content.Context;
import android.view.View;

import com.cybezo.baseutils.ToastManager;

/**
 * Builds the app's message boxes.
 */
public class MessageBoxFactory {

    /**
     * What kind of notice a box gives.
     */
    public enum ALERT_TYPE {
        INFO, ERROR
    }

    /**
     * What a message box shows.
     */
    public static class Creater {
        public String mTitle;
        public String mMessage;
        public String okText;
        /**
         * Null: OK only closes the box.
         */
        public View.OnClickListener okListener;
        public ALERT_TYPE alertType = ALERT_TYPE.INFO;
        /**
         * Null: no cancel button.
         */
        public String cancelText;
        public boolean cancelable = true;
        public boolean cancelOnTouchOutside = true;
        /**
         * Null: cancel only closes the box.
         */
        public View.OnClickListener cancelListener;
        /**
         * A layout shown in place of the message, its tips_message text showing it; 0: none.
         */
        public int contentLayout;
    }

    /**
     * A short notice that needs no answer.
     */
    public static void showToast(Context context, String message) {
        ToastManager.showToast(context, message);
    }

    /**
     * A notice that a job is done.
     */
    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    /**
     * A box showing the message in the given layout, with OK and cancel buttons; back closes it.
     */
    public static BaseMessageBox createMessageBox(String message, String okText, String cancelText, View.OnClickListener okListener,
                                                  View.OnClickListener cancelListener, int contentLayout) {
        BaseMessageBox box = createSimpleTips(null, okText, cancelText, message, okListener);
        box.creater.cancelListener = cancelListener;
        box.creater.contentLayout = contentLayout;
        box.creater.cancelOnTouchOutside = false;
        return box;
    }

    /**
     * A box whose OK only closes it.
     */
    public static BaseMessageBox createSimpleTips(String title, String okText, String message) {
        return createSimpleTips(title, okText, message, null);
    }

    public static BaseMessageBox createSimpleTips(String title, String okText, ALERT_TYPE type, String message, View.OnClickListener okListener) {
        BaseMessageBox box = createSimpleTips(title, okText, message, okListener);
        box.creater.alertType = type;
        return box;
    }

    /**
     * A box with OK and cancel; cancel only closes it.
     */
    public static BaseMessageBox createSimpleTips(String title, String okText, String cancelText, String message, View.OnClickListener okListener) {
        BaseMessageBox box = createSimpleTips(title, okText, message, okListener);
        box.creater.cancelText = cancelText;
        return box;
    }

    public static BaseMessageBox createSimpleTips(String title, String okText, String cancelText, ALERT_TYPE type, String message, View.OnClickListener okListener) {
        BaseMessageBox box = createSimpleTips(title, okText, cancelText, message, okListener);
        box.creater.alertType = type;
        return box;
    }

    /**
     * A box with a title, a message and one button; show it with show(FragmentManager, tag).
     */
    public static BaseMessageBox createSimpleTips(String title, String okText, String message, View.OnClickListener okListener) {
        Creater creater = new Creater();
        creater.mTitle = title;
        creater.okText = okText;
        creater.mMessage = message;
        creater.okListener = okListener;
        BaseMessageBox box = new BaseMessageBox();
        box.creater = creater;
        return box;
    }
}
