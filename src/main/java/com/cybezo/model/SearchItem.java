package com.cybezo.model;

import com.cybezo.model.item.JSONItem;

/**
 * One hit of an item search (/item/search), in the server's item fields.
 */
public class SearchItem extends JSONItem {
}
