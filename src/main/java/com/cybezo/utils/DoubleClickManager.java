package com.cybezo.utils;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a single tap from a double tap on a view: a second tap within the double-tap time is a
 * double click, a tap not followed by another in that time a single click.
 */
public class DoubleClickManager {

    public interface OnDoubleClickListener {
        void OnSingleClick(View view);

        void OnDoubleClick(View view);
    }

    /**
     * Replaces the view's click listener.
     */
    public static void registerDoubleClickListener(final View view, final OnDoubleClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private Runnable pendingSingleClick;

            @Override
            public void onClick(final View v) {
                if (pendingSingleClick != null) {
                    v.removeCallbacks(pendingSingleClick);
                    pendingSingleClick = null;
                    listener.OnDoubleClick(v);
                } else {
                    pendingSingleClick = new Runnable() {
                        @Override
                        public void run() {
                            pendingSingleClick = null;
                            listener.OnSingleClick(v);
                        }
                    };
                    v.postDelayed(pendingSingleClick, ViewConfiguration.getDoubleTapTimeout());
                }
            }
        });
    }
}
