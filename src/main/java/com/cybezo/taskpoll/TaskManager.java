package com.cybezo.taskpoll;

/**
 * Keys of the values task results carry.
 */
public class TaskManager {
    public static final String key_contacts_content_obj = "contacts_content_obj";
}
