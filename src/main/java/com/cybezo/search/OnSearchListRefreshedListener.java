package com.cybezo.search;

/**
 * Told by ContactSearchFragment when its query changes and when its result list was refreshed.
 */
public interface OnSearchListRefreshedListener {
    void onSearchKeyChanged(String key);

    void onSearchListRefreshed(String key, int beanCount, boolean autoSearchRemote);
}
