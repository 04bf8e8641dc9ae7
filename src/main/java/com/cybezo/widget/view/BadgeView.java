/*
 * Builds a small white-on-red rounded badge for showing a count. On construction it moves the
 * target into a new frame that takes the target's place in its parent, with the badge pinned to
 * the frame's top right. The badge starts hidden; show and hide switch it.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count in the top right corner of a target view. The target is put into a frame
 * (in its place in its parent) that holds the badge too; the badge starts hidden.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // 4dp of side padding, turned into pixels with the screen density (8px at density 2).
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xff, 0x50, 0x3f));
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        setBackground(background);
        setVisibility(GONE);
        // When the target has no parent, nothing gets wrapped, and the badge belongs to no view
        // until the caller adds it somewhere.
        ViewGroup parent = target == null ? null : (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(context);
            // A width or height of 0, as weighted layouts use, becomes MATCH_PARENT here. That way
            // the target fills the frame, which takes over the original size.
            frame.addView(target, new FrameLayout.LayoutParams(
                    params.width == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : params.width,
                    params.height == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : params.height));
            frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            // The same index and the target's own params put the frame exactly where the target
            // was.
            parent.addView(frame, index, params);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
