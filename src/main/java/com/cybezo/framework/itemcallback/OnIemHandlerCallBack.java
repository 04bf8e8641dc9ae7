/*
 * Callback through which item operations report their outcome, either for one item or for several
 * items at once.
 */
package com.cybezo.framework.itemcallback;

import android.os.Bundle;

import com.cybezo.model.Item;

public interface OnIemHandlerCallBack {
    void onItemHandled(int ActionCode, boolean isSuccessed, Item data, final Bundle returnBundle);
    void onItemHandled(int ActionCode, boolean isSuccessed, Bundle returnBundle, final Item... data);
}
