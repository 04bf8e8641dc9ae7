/*
 * Sends the request item's current name to the server as its new name, so the new name must
 * already be set on the item when the task runs. It chooses updateFolder or updateFile by item
 * type and passes the id as a plain string. Result: -1 without an item, the server's answer on
 * success, or false if the call throws.
 */
package com.cybezo.task.itemmenu;

import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

import java.io.Serializable;

public class ItemRenameTask extends BaseMenuButtonTask {
    private BaseActivity mActivity;

    public ItemRenameTask(BaseActivity context, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(context, mRequestItem, onIemHandlerCallBack);
        mActivity = context;
    }

    public ItemRenameTask(BaseFragment fragment, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(fragment, mRequestItem, onIemHandlerCallBack);
        mActivity = (BaseActivity) fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        Serializable result = -1;
        if (mRequestItem != null) {
            try {
                // For id 15 the string sent is "15", with no "folder_" or "file_" prefix, unlike
                // the mark and delete tasks.
                result = mRequestItem.isFolder() ? NetworkManager.getInstance(mActivity)
                        .updateFolder("" + mRequestItem.getId(), mRequestItem.getName(), this) :
                        NetworkManager.getInstance(mActivity).updateFile("" + mRequestItem.getId
                                (), mRequestItem.getName(), this);
            } catch (Exception mEr) {
                // An exception thrown during the call becomes false instead of propagating. Errors
                // reported through the callback still reach handleException.
                result = false;
            }

        }
        return result;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_RENAME_DO;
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
