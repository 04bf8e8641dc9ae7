package com.cybezo.decoder.listener;

import android.net.Uri;
import android.view.View;

/**
 * Taps and long presses on a preview page.
 */
public interface OnTouchPageListener {
    void onTouchPage(View view);

    void onLongTouchPage(View view, String name, Uri uri);
}
