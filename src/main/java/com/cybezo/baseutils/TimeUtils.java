/*
 * Turns an epoch-seconds timestamp into a short list label by comparing its calendar year and day
 * with today and yesterday.
 */
package com.cybezo.baseutils;

import android.content.res.Resources;

import com.cybezo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown in lists.
 */
public class TimeUtils {

    /**
     * A time in epoch seconds, short: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else
     * "yyyy-MM-dd".
     */
    public static String formatTime(Resources resources, long seconds) {
        // All three calendars use the device's default time zone, so "today" and "yesterday" are
        // local days.
        Calendar time = Calendar.getInstance();
        // The input is in seconds, and Calendar expects milliseconds.
        time.setTimeInMillis(seconds * 1000);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Taking yesterday from a calendar, not from today's day number minus one, handles New
        // Year: on 1 January, yesterday is 31 December of the previous year, and this first test
        // catches it before the year test would give a full date.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (time.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return resources.getString(R.string.yesterday);
        } else if (time.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (time.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (time.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) - 1) {
            return resources.getString(R.string.yesterday);
        } else {
            // A later date in the current year also ends up here, as MM-dd.
            pattern = "MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
