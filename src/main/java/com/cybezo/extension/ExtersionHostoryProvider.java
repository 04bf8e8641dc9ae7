package com.cybezo.extension;

import android.content.Context;

/**
 * The history of the folders picked (ExternsionSelecteActivity) for files shared into the app
 * from other apps. It belongs to the signed-in account.
 */
public class ExtersionHostoryProvider {

    private static final String PREFERENCES = "extersion_hostory";

    /**
     * Forgets the history, e.g. when another account signs in.
     */
    public static void clean(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
