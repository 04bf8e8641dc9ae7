package com.cybezo.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.R;

/**
 * The page a list shows when it has nothing to show.
 */
public class Blankpage {

    /**
     * A page with the given text in its middle.
     */
    public static View createEmptyPage(Context context, String text) {
        View page = LayoutInflater.from(context).inflate(R.layout.default_blankpage, null);
        ((TextView) page.findViewById(R.id.blank_text)).setText(text);
        return page;
    }

    /**
     * Puts the page with the text (and the picture above it) into the container.
     */
    public static void show(Context context, ViewGroup container, String text, int iconResId) {
        View page = createEmptyPage(context, text);
        ((TextView) page.findViewById(R.id.blank_text)).setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        container.removeAllViews();
        container.addView(page);
    }

    public static void show(Context context, ViewGroup container, String text) {
        show(context, container, text, 0);
    }
}
