package com.cybezo.decoder.listener;

/**
 * Told once a preview page is first shown.
 */
public interface OnPageCreatedListener {
    void onPageCreated();
}
