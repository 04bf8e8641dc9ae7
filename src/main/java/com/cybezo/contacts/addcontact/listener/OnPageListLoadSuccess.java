package com.cybezo.contacts.addcontact.listener;

/**
 * Told by a picker page that its list has loaded; isEmpty is true when it holds nothing.
 */
public interface OnPageListLoadSuccess {
    void onLoadSuccess(boolean isEmpty);
}
