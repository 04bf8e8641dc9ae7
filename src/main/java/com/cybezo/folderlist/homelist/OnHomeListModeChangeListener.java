package com.cybezo.folderlist.homelist;

/**
 * Told when a page of the main screen enters or leaves its search mode.
 */
public interface OnHomeListModeChangeListener {
    void onModeChanged(boolean searchMode);
}
