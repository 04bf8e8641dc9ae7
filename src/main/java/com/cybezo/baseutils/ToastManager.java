/*
 * Shows a MessageToast for 2000 ms near the bottom of the screen in three variants that differ
 * only in whether an icon drawable is passed. showErrorToast and showWorringToast pass the same
 * drawable, so they behave alike.
 */
package com.cybezo.baseutils;

import android.content.Context;
import android.view.Gravity;

import com.cybezo.CybezoApplication;
import com.cybezo.R;
import com.cybezo.dialog.MessageToast;

public class ToastManager {
    public static final int during = 2000;

    public static void showToast(Context context, String message) {
        MessageToast toast = MessageToast.makeText(context, message, during);
        // Passes 16 * 3 = 48 to dip2px and subtracts the result from the screen width stored in
        // CybezoApplication.SCREENPARAMS.
        toast.setViewWidth(CybezoApplication.SCREENPARAMS.ScreenWidth - SystemHelper.dip2px(context, 16 * 3));
        toast.setGravity(Gravity.BOTTOM, 0, -SystemHelper.dip2px(context, -60));
        toast.show();
    }

    public static void showErrorToast(Context context, String message) {
        MessageToast toast = MessageToast.makeText(context, R.drawable.sharelinkerror, message, during);
        toast.setViewWidth(CybezoApplication.SCREENPARAMS.ScreenWidth - SystemHelper.dip2px(context, 16 * 3));
        toast.setGravity(Gravity.BOTTOM, 0, -SystemHelper.dip2px(context, -60));
        toast.show();
    }

    public static void showWorringToast(Context context, String message) {
        MessageToast toast = MessageToast.makeText(context, R.drawable.sharelinkerror, message, during);
        toast.setViewWidth(CybezoApplication.SCREENPARAMS.ScreenWidth - SystemHelper.dip2px(context, 16 * 3));
        toast.setGravity(Gravity.BOTTOM, 0, -SystemHelper.dip2px(context, -60));
        toast.show();
    }
}
