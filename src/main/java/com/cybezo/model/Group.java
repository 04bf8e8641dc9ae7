package com.cybezo.model;

/**
 * A group of users: the contacts list's entry with is_group set, as the server sends it.
 */
public class Group extends Contact {
}
