package com.cybezo.actionbar.actions;

/**
 * The actions an ActionButtonContainers slot can hold; the order follows its id table.
 */
public enum Action {
    add, search, mark_read, more, share, collaber, select, property, label, invite, close, sort_file
}
