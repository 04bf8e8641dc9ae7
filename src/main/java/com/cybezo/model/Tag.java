package com.cybezo.model;

import java.io.Serializable;

/**
 * A tag on an item, as the server sends it in an item's "tags".
 */
public class Tag implements Serializable {
    public long id;
    public String name;
}
