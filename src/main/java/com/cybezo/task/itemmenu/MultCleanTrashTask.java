/*
 * Permanently deletes a selection of items from the trash in one server call, then drops them from
 * the local library. Each item becomes a typed id in selection order: a folder 5 and a file 9 give
 * {"folder_5", "file_9"}. Returns the boolean result, or null when the item array is null.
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

public class MultCleanTrashTask extends BaseMultMenuButtonTask {

    public MultCleanTrashTask(BaseActivity context, OnIemHandlerCallBack onIemHandlerCallBack,
                              Item... mRequestItem) {
        super(context, onIemHandlerCallBack, mRequestItem);
    }

    public MultCleanTrashTask(BaseFragment fragment, OnIemHandlerCallBack onIemHandlerCallBack,
                              Item... mRequestItem) {
        super(fragment, onIemHandlerCallBack, mRequestItem);
    }

    @Override
    protected Serializable doAction() {
        Serializable result = null;
        // A varargs call with no items gives an empty array, which still builds an empty id list
        // and reaches the server.
        if (mRequestItem != null) {
            // The same ids array is sent to the server and then reused for the local removal, so
            // both sides see the same list.
            String[] ids = new String[mRequestItem.length];
            for (int i = 0; i < mRequestItem.length; i++) {
                ids[i] = mRequestItem[i].isFolder() ? "folder_" + mRequestItem[i].getId() : "file_" + mRequestItem[i]
                        .getId();
            }
            boolean delete = NetworkManager.getInstance(mActivity).deleteFormTrash(ids, this);
            if (delete) {
                // Local removal uses the typed strings, not numeric ids, and runs only after the
                // server confirms.
                LibraryService.getInstance(mActivity).removeItems(ids);
            }
            result = delete;
        }
        return result;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_MULT_CLEAN_TRASH;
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
