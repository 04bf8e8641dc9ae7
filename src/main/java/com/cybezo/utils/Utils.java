package com.cybezo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks of what the user types, and the forms times are shown and sent in.
 */
public class Utils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Characters a name (user or enterprise) may not hold: / ? : * " ' > < \ | and the Chinese
     * quotes.
     */
    private static final Pattern NAME_FORBIDDEN = Pattern.compile("[\\\\/?:*\"'<>|“”‘’]");
    /**
     * A password holds letters, digits and the common special characters, with no blank at
     * either end.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]([\\x20-\\x7e]*[\\x21-\\x7e])?$");
    private static final String DUE_TIME_FORMAT = "yyyy-MM-dd";
    /**
     * A new share link expires after this many days unless the user picks another date.
     */
    private static final int DEFAULT_DUE_DAYS = 7;

    /**
     * True when the text view cut its text short with an ellipsis.
     */
    public static boolean hasEllipsized(android.widget.TextView textView) {
        android.text.Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        for (int line = 0; line < layout.getLineCount(); line++) {
            if (layout.getEllipsisCount(line) > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkSecurity(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean checkUserName(String name) {
        return name != null && !NAME_FORBIDDEN.matcher(name).find();
    }

    public static boolean checkEnterprise(String name) {
        return checkUserName(name);
    }

    /**
     * How long ago a time (seconds since the epoch) was: "刚刚", "N分钟前", "N小时前", "N天前",
     * and from 30 days on the date itself.
     */
    public static String getInterval(Long seconds) {
        if (seconds == null) {
            return "";
        }
        long gap = System.currentTimeMillis() / 1000 - seconds;
        if (gap < 60) {
            return "刚刚";
        } else if (gap < 3600) {
            return gap / 60 + "分钟前";
        } else if (gap < 24 * 3600) {
            return gap / 3600 + "小时前";
        } else if (gap < 30 * 24 * 3600) {
            return gap / (24 * 3600) + "天前";
        }
        return formatDueTime(seconds);
    }

    /**
     * The due date a new share action starts with, in the form DateTime.parse reads.
     */
    public static String getDefaultDueTime() {
        return formatDueTime(System.currentTimeMillis() / 1000 + DEFAULT_DUE_DAYS * 24L * 3600L);
    }

    /**
     * Seconds since the epoch, as the server sends due_time, to "yyyy-MM-dd".
     */
    public static String formatDueTime(long seconds) {
        return new SimpleDateFormat(DUE_TIME_FORMAT, Locale.US).format(new Date(seconds * 1000));
    }

    /**
     * "yyyy-MM-dd" back to seconds since the epoch; 0 when it is no such date.
     */
    public static long parseDueTime(String dueTime) {
        try {
            return new SimpleDateFormat(DUE_TIME_FORMAT, Locale.US).parse(dueTime).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
