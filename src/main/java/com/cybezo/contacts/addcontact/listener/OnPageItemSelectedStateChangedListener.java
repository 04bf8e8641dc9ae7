package com.cybezo.contacts.addcontact.listener;

/**
 * Told by a picker page how many of its items are picked after a pick changed.
 */
public interface OnPageItemSelectedStateChangedListener {
    void onItemSelectedStateChanged(int selectedItemCount, boolean state);
}
