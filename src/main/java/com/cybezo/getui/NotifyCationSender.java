package com.cybezo.getui;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notifications of new messages.
 */
public class NotifyCationSender {

    /**
     * Removes every notification the app shows (all messages were read).
     */
    public static void cancelAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
