package com.cybezo.baseutils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Helpers for styled text.
 */
public class SpannableHelper {

    /**
     * Shows text in the view with part (where it occurs) drawn in the given colour resource.
     */
    public static void setColorSpan(TextView view, String part, String text, int colorRes) {
        SpannableString spannable = new SpannableString(text);
        int color = view.getResources().getColor(colorRes);
        int index = text.indexOf(part);
        if (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }
}
