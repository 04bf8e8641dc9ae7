/*
 * Shows a one-time hint under an anchor view for the contact picker or the department picker. A
 * flag per hint in a private preferences file records that the hint has appeared. The is*Shown
 * checks and show read that same flag, so callers can test it before calling, and show skips a
 * hint whose flag is already set.
 */
package com.cybezo.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;

/**
 * One-time hints of the pickers: a note under a view, shown once per user of the device, closed
 * by a tap.
 */
public class UserGuide {
    /**
     * Each key reads false until show writes true for it, and nothing here clears a key.
     */
    private static final String PREFS = "user_guide";
    private static final String CONTACT = "contact_guide";
    private static final String DEPARTMENT = "department_guide";

    public static boolean isContactGuideShown(Context context) {
        return isShown(context, CONTACT);
    }

    public static boolean isDepartmentGuideShown(Context context) {
        return isShown(context, DEPARTMENT);
    }

    public static void showContactGuide(Activity activity, View anchor) {
        show(activity, anchor, CONTACT, R.string.guide_contact);
    }

    public static void showDepartmentGuide(Activity activity, View anchor) {
        show(activity, anchor, DEPARTMENT, R.string.guide_department);
    }

    /**
     * A null context counts as shown, so the hint is skipped and the preferences are never read.
     */
    private static boolean isShown(Context context, String key) {
        return context == null || context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private static void show(Activity activity, View anchor, String key, int textId) {
        if (anchor == null || isShown(activity, key)) {
            return;
        }
        // The flag is written before the popup is built, so the hint is never offered again, even
        // if it is closed at once; apply saves the flag in the background.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
        TextView note = new TextView(activity);
        note.setText(textId);
        note.setBackgroundColor(0xE0333333);
        note.setTextColor(0xFFFFFFFF);
        // The 10 dp padding is converted to pixels for the screen's density.
        int padding = SystemHelper.dip2px(activity, 10);
        note.setPadding(padding, padding, padding, padding);
        // A focusable popup that is also outside-touchable closes on a touch outside it, as well
        // as on the tap on the note.
        final PopupWindow window = new PopupWindow(note, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.setOutsideTouchable(true);
        // The note is placed just below the anchor, lined up with its left edge.
        window.showAsDropDown(anchor);
    }
}
