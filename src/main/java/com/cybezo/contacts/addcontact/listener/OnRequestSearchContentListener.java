package com.cybezo.contacts.addcontact.listener;

/**
 * The host of a picker page: gives the page the search text and hears whether anything is picked.
 */
public interface OnRequestSearchContentListener {
    String getSearchContent();

    void onSelectStateChanged(boolean hasSelection);
}
