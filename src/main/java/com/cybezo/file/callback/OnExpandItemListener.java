/*
 * Callback pair reporting that an item was expanded or collapsed.
 */
package com.cybezo.file.callback;

import com.cybezo.model.Item;

public interface OnExpandItemListener {
    public void onExpanded(Item item);

    public void onCollapse(Item item);
}
