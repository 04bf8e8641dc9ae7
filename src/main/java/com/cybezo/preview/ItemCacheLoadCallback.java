package com.cybezo.preview;

/**
 * Told once PreviewSourceManager holds the list of files to page through.
 */
public interface ItemCacheLoadCallback {
    void onLoaded();
}
