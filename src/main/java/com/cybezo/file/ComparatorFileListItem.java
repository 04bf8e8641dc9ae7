/*
 * Sorts every LocalcontentItem after any other item and rates two items of the same kind as equal,
 * so a stable sort keeps their existing order within each group.
 */
package com.cybezo.file;

import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;

import java.util.Comparator;

public class ComparatorFileListItem implements Comparator<Item> {

    @Override
    public int compare(Item lhs, Item rhs) {
        if (lhs instanceof LocalcontentItem && !(rhs instanceof LocalcontentItem)) {
            return 1;
        } else if (!(lhs instanceof LocalcontentItem) && (rhs instanceof LocalcontentItem)) {
            return -1;
        }
        return 0;
    }

}
