/*
 * Callback asking the host to open a new page for an item.
 */
package com.cybezo.file.callback;

import com.cybezo.model.Item;

public interface OnRequestNewFragment {

    public void onNewFragment(Item item);
}
