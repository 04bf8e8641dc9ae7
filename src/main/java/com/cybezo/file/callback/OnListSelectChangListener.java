/*
 * Callback reporting a selection change together with its file and folder mix.
 */
package com.cybezo.file.callback;

public interface OnListSelectChangListener {
    public void onSelectedChange(boolean SelectedDateSet, boolean hasFile, boolean hasFolder);
}
