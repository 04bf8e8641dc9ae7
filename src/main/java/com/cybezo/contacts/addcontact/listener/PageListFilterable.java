package com.cybezo.contacts.addcontact.listener;

/**
 * A picker page whose list follows the search text.
 */
public interface PageListFilterable {
    void filter(String keyword);
}
