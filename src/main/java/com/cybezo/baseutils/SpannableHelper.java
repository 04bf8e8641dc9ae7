package com.cybezo.baseutils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.model.Contact;
import com.cybezo.utils.SettingProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * Shows text with every occurrence of parts[i] in colors[i].
     */
    public static void setColorSpan(TextView view, String[] parts, String text, int[] colors) {
        highlightKeywords(view, parts, text, colors);
    }

    /**
     * Shows text with every occurrence of part in the given colour.
     */
    public static void highlightText(TextView view, String text, String part, int color) {
        highlightKeywords(view, new String[]{part}, text, new int[]{color});
    }

    /**
     * Shows text with every occurrence of keyword in the given colour.
     */
    public static void highlightKeyword(TextView view, String keyword, String text, int color) {
        highlightKeywords(view, new String[]{keyword}, text, new int[]{color});
    }

    /**
     * Shows text with every occurrence of keywords[i] in colors[i].
     */
    public static void highlightKeywords(TextView view, String[] keywords, String text, int[] colors) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < keywords.length; i++) {
            if (keywords[i] == null || keywords[i].length() == 0) {
                continue;
            }
            int index = text.indexOf(keywords[i]);
            while (index >= 0) {
                spannable.setSpan(new ForegroundColorSpan(colors[i]), index, index + keywords[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = text.indexOf(keywords[i], index + keywords[i].length());
            }
        }
        view.setText(spannable);
    }

    /**
     * Whether the comment text mentions the signed-in user: "@" and the user's name, or "@all".
     */
    public static boolean isMentioned(Context context, String content) {
        if (content == null) {
            return false;
        }
        if (content.contains(AT_ALL)) {
            return true;
        }
        Contact user = SettingProvider.getContact(context);
        return user != null && user.getName() != null && content.contains("@" + user.getName());
    }

    /**
     * A comment text as it is shown: "@all" reads "@所有协作者".
     */
    public static String formatContent(Context context, String content) {
        return content == null ? "" : content.replace(AT_ALL, context.getString(R.string.all_collaber));
    }

    /**
     * Shows a comment text (formatContent) with its "@name" mentions in the link colour.
     */
    public static void setMessageSpannable(TextView view, String content) {
        String text = formatContent(view.getContext(), content);
        SpannableString spannable = new SpannableString(text);
        int color = view.getResources().getColor(R.color.txt_link);
        Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }

    /**
     * What the server reads as "all collaborators".
     */
    private static final String AT_ALL = "@all";
    private static final Pattern MENTION = Pattern.compile("@\\S+");
}
