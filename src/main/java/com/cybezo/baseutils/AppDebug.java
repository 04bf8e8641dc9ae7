package com.cybezo.baseutils;

import android.util.Log;

/**
 * Logging, quiet in a release build except for errors.
 */
public class AppDebug {

    /**
     * True in a release build; CybezoApplication sets it from the app's debuggable flag. A debug
     * build also offers the server picker on the login screen.
     */
    public static boolean isRelase = true;

    public static boolean isDebug() {
        return !isRelase;
    }

    public static void d(String tag, String msg) {
        if (!isRelase) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (!isRelase) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static boolean isRelease() {
        return isRelase;
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
