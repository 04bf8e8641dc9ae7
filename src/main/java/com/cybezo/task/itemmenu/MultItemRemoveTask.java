/*
 * Deletes several files and folders on the server in one call. It then removes each one's download
 * task, offline record and library entries. Ids sent to the server are typed, such as "file_2".
 * Offline records are removed by a list of numeric ids, and library entries by the typed strings.
 * Returns the boolean result, or -1 when the item array is null.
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
import java.util.ArrayList;

public class MultItemRemoveTask extends BaseMultMenuButtonTask {
    private BaseActivity mActivity;

    public MultItemRemoveTask(BaseActivity context, OnIemHandlerCallBack onIemHandlerCallBack,
                              Item... mRequestItem) {
        super(context, onIemHandlerCallBack, mRequestItem);
        mActivity = context;
    }

    public MultItemRemoveTask(BaseFragment fragment, OnIemHandlerCallBack onIemHandlerCallBack,
                              Item... mRequestItem) {
        super(fragment, onIemHandlerCallBack, mRequestItem);
        mActivity = (BaseActivity) fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        Serializable result = -1;
        if (mRequestItem != null) {
            String[] ids = new String[mRequestItem.length];
            for (int i = 0; i < mRequestItem.length; i++) {
                ids[i] = mRequestItem[i].isFolder() ? "folder_" + mRequestItem[i].getId() : "file_" + mRequestItem[i]
                        .getId();
            }
            boolean delete = NetworkManager.getInstance(mActivity).deleteFile(ids, this);
            if (delete) {
                // Built only after a successful delete. The same loop also cancels each item's
                // download task, one call per item.
                ArrayList<Long> lids = new ArrayList<>();
                for (int i = 0; i < mRequestItem.length; i++) {
                    lids.add(mRequestItem[i].getId());
                    TransportManagerNew.getInstance(mActivity).removeDownloadTask(mRequestItem[i]
                            .getId());
                }
                // Offline records are removed in a single call for the whole numeric id list,
                // after every download task has been cancelled.
                LibraryService.getInstance(mActivity).removeOfflineItemByID(lids);
                LibraryService.getInstance(mActivity).removeItems(ids);
            }
            result = delete;
        }
        return result;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_MULT_DELETE;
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
