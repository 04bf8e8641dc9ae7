package com.cybezo.sort;

import com.cybezo.model.item.BaseItem;

import java.util.Comparator;

/**
 * An order for lists of files and folders.
 */
public interface BaseItemSort {

    Comparator<BaseItem> getComparator();
}
