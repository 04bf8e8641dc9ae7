package com.cybezo.utils;

import android.content.Context;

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

    /**
     * Seconds since the epoch as a date.
     */
    public static Date valueOfDate(long seconds) {
        return new Date(seconds * 1000);
    }

    /**
     * A due date "yyyy-MM-dd" as the start of that day.
     */
    public static Date valueOfDate(String dueTime) {
        return valueOfDate(parseDueTime(dueTime));
    }

    /**
     * True once the due day of a share link is over: a link runs to the end of its due day.
     */
    public static boolean isShareExpired(Date dueDay) {
        return parseDueTime(formatDueTime(dueDay.getTime() / 1000)) + 24 * 3600 <= System.currentTimeMillis() / 1000;
    }

    /**
     * True once the due day of the time (seconds since the epoch) is over.
     */
    public static boolean isExpired(Long seconds) {
        return isShareExpired(valueOfDate(seconds));
    }

    /**
     * How long a share link has to run: "已过期", "今天过期" or "N天后过期".
     */
    public static String formatTimeGap(Date dueDay) {
        if (isShareExpired(dueDay)) {
            return "已过期";
        }
        long today = parseDueTime(formatDueTime(System.currentTimeMillis() / 1000));
        long days = Math.round((parseDueTime(formatDueTime(dueDay.getTime() / 1000)) - today) / (24 * 3600.0));
        return days <= 0 ? "今天过期" : days + "天后过期";
    }

    /**
     * Seconds since the epoch, as the server sends times, to "yyyy-MM-dd HH:mm".
     */
    public static String formatDateTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * A size in bytes for people: "512B", "1.5KB", "2.0MB", "1.2GB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /**
     * A quota for people: a negative size means no limit and reads noLimit.
     */
    public static String formatSize(long bytes, String noLimit) {
        return bytes < 0 ? noLimit : formatSize(bytes);
    }

    /**
     * Bytes the app keeps in its cache folders and offline copies.
     */
    public static long getCacheSize(Context context) {
        return FileUtils.getCacheDirDistSize(context);
    }

    /**
     * Deletes the cache folders and offline copies.
     */
    public static void clearCache(Context context) {
        FileUtils.cleanCacheDirDist(context);
    }
}
