package com.cybezo.model.access;

/**
 * Who may open a share link: anyone, the enterprise's members, or the item's collaborators.
 */
public enum Access {
    open, company, collaborators
}
