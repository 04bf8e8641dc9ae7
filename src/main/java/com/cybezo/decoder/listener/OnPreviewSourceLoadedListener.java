package com.cybezo.decoder.listener;

/**
 * Told whether a preview page could show its source.
 */
public interface OnPreviewSourceLoadedListener {
    void onSourceLoaded(boolean success);
}
