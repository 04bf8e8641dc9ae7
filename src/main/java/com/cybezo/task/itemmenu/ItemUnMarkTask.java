/*
 * Removes the request item's bookmark on the server. On success it marks the item unmarked both in
 * the local library and on the item object itself. Like ItemMarkTask, it sends a typed id such as
 * "folder_3". It returns the boolean result, or -1 when no item is set. Errors go to the base
 * handler first, then to the inherited mActivity, since this class declares no activity field of
 * its own.
 */
package com.cybezo.task.itemmenu;

import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;

import java.io.Serializable;

public class ItemUnMarkTask extends BaseMenuButtonTask {

    public ItemUnMarkTask(BaseActivity context, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(context, mRequestItem, onIemHandlerCallBack);
    }

    public ItemUnMarkTask(BaseFragment fragment, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(fragment, mRequestItem, onIemHandlerCallBack);
    }

    @Override
    protected Serializable doAction() {
        Serializable result = -1;
        if (mRequestItem != null) {
            boolean mark = NetworkManager.getInstance(mActivity).removeBookmark(mRequestItem
                    .isFolder() ? "folder_" + mRequestItem.getId() : "file_" + mRequestItem.getId
                    (), this);
            if (mark) {
                // Local state changes only after the server confirms the removal; a failed call
                // leaves both the cache and the item untouched.
                LibraryService.getInstance(mActivity).updateItemMarked(mRequestItem.getId(),
                        false);
                // Its bookmark id is gone too, so the item reads as unmarked from now on.
                mRequestItem.setFrequently_used_item_id(null);
            }
            result = mark;
        }
        return result;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_REMOVEMARK;
    }

    @Override
    public boolean handleException(NetworkException exception) {
        boolean handled = super.handleException(exception);
        if (!handled && mActivity != null) {
            return mActivity.handleException(exception);

        }
        return handled;
    }
}
