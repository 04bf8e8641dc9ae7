package com.cybezo.doc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The viewer's "more" panel: it slides up out of the toolbar when maximized and back down out of
 * sight when minimized.
 */
public class DragdropLayout extends LinearLayout {

    private static final long SLIDE_DURATION = 200;

    private boolean expanded = false;

    public DragdropLayout(Context context) {
        super(context);
    }

    public DragdropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True while the panel is open.
     */
    public boolean hasExpand() {
        return expanded;
    }

    public void maximize() {
        expanded = true;
        setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(0, 0, getHeight(), 0);
        anim.setDuration(SLIDE_DURATION);
        startAnimation(anim);
    }

    public void minimize() {
        expanded = false;
        setVisibility(View.GONE);
    }
}
