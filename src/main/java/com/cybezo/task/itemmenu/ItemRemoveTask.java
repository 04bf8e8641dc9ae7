/*
 * Deletes one file or folder on the server and, if that succeeds, clears its local traces: its
 * offline record, its library entries and any download task for its id. The server gets a typed
 * id, such as "file_7" for a file with id 7, while the local calls use the bare numeric id.
 * Returns the server result, or false when there is no item.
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
import com.cybezo.transport.TransportManagerNew;

import java.io.Serializable;

public class ItemRemoveTask extends BaseMenuButtonTask {
    private BaseActivity mActivity;

    public ItemRemoveTask(BaseActivity context, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(context, mRequestItem, onIemHandlerCallBack);
        mActivity = context;
    }

    public ItemRemoveTask(BaseFragment fragment, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(fragment, mRequestItem, onIemHandlerCallBack);
        mActivity = (BaseActivity) fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        Serializable result = false;
        if (mRequestItem != null) {
            boolean remove = NetworkManager.getInstance(mActivity).deleteFile(mRequestItem
                    .isFolder() ? "folder_" + mRequestItem.getId() : "file_" + mRequestItem.getId
                    (), this);
            if (remove) {
                // These three cleanups run only after a confirmed delete. If the server refuses,
                // local data and downloads stay as they were.
                LibraryService.getInstance(mActivity).removeOfflineItemByID(mRequestItem.getId().longValue());
                LibraryService.getInstance(mActivity).removeItems(mRequestItem.getId().longValue());
                TransportManagerNew.getInstance(mActivity).removeDownloadTask(mRequestItem
                        .getId());
            }
            result = remove;
        }
        return result;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_DELETE;
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // The base handler gets the first chance, and the activity only sees errors the base did
        // not handle.
        boolean handled = super.handleException(exception);
        if (!handled && mActivity != null) {
            return mActivity.handleException(exception);

        }
        return handled;
    }
}
