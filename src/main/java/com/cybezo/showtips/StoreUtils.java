package com.cybezo.showtips;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, in the app's preferences, which one-time tips have been shown, by their ids.
 */
public class StoreUtils {
    private static final String PREFS_NAME = "showtips";
    private SharedPreferences preferences;

    public StoreUtils(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasShown(int id) {
        return preferences.getBoolean(String.valueOf(id), false);
    }

    public void storeShownId(int id) {
        preferences.edit().putBoolean(String.valueOf(id), true).apply();
    }
}
