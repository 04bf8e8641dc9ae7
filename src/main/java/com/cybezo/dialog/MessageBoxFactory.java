package com.cybezo.dialog;

import android.view.View;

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
