/*
 * Callback fired when a file item in the list is clicked.
 */
package com.cybezo.file.callback;

import com.cybezo.model.Item;

public interface OnFileSelectedListener {

    public void onFileClicked(Item item);

}
