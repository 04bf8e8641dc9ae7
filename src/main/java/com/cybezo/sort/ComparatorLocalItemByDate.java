/*
 * Orders local items by modified_at, newest first, with a missing time treated as 0 so those items
 * go last.
 */
package com.cybezo.sort;

import com.cybezo.model.LocalcontentItem;

import java.util.Comparator;

/**
 * 按日期降序
 */
public class ComparatorLocalItemByDate implements Comparator<LocalcontentItem> {
    /**
     * Newer modified_at first; a missing time counts as 0.
     */
    @Override
    public int compare(LocalcontentItem lhs, LocalcontentItem rhs) {
        long sDate = lhs.getModified_at() != null ? lhs.getModified_at() : 0;
        long rDate = rhs.getModified_at() != null ? rhs.getModified_at() : 0;
        // An explicit three-way comparison, so large gaps between times cannot overflow as a
        // subtraction would.
        return sDate > rDate ? -1 : (sDate < rDate ? 1 : 0);
    }
}
