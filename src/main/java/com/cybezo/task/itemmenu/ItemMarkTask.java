/*
 * Bookmarks the request item on the server and, on success, flags it as marked in the local
 * library. The server id is built from the item type: a folder with id 42 becomes "folder_42" and
 * a file with the same id becomes "file_42". doAction returns the boolean outcome, or false when
 * there is no item.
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

public class ItemMarkTask extends BaseMenuButtonTask {
    private BaseActivity mActivity;

    public ItemMarkTask(BaseActivity context, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(context, mRequestItem, onIemHandlerCallBack);
        mActivity = context;
    }

    public ItemMarkTask(BaseFragment fragment, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(fragment, mRequestItem, onIemHandlerCallBack);
        mActivity = (BaseActivity) fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        Serializable result = false;
        if (mRequestItem != null) {
            boolean mark = NetworkManager.getInstance(mActivity).addBookmark(mRequestItem
                    .isFolder() ? "folder_" + mRequestItem.getId() : "file_" + mRequestItem.getId
                    (), this);
            if (mark) {
                // The local flag is set only after the server confirms, so a failed call leaves
                // the cache as it was.
                LibraryService.getInstance(mActivity).updateItemMarked(mRequestItem.getId(), true);
            }
            result = mark;
        }
        return result;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_MARK;
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // Access denied is relabelled as an action-permission error before the activity sees it.
        // The base class handler is not consulted here.
        if (exception != null && exception.getExceptionType() == NetworkException.NetExcep
                .resource_access_denied) {
            exception.setException(NetworkException.NetExcep.action_permission_denied);
        }
        if (mActivity != null) {
            return mActivity.handleException(exception);
        }
        // Without an activity, the error is reported as not handled.
        return false;
    }
}
