/*
 * Fetches the bookmark list from the server and returns it sorted by ComparatorItemByDate.
 * doAction returns -1 when no request item is set; otherwise it returns the FolderItemBundle from
 * getBookmarkList, which may be null. The task passes itself as the network callback, so errors
 * come back through handleException, which asks the base class first and then the host activity.
 */
package com.cybezo.task.itemmenu;

import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.sort.ComparatorItemByDate;

import java.io.Serializable;
import java.util.Collections;

public class GetMarkedFolderTask extends BaseMenuButtonTask {
    /**
     * Host activity. The fragment constructor takes it from fragment.getActivity(), so it is null
     * if the fragment is not attached at construction time.
     */
    private BaseActivity mActivity;

    public GetMarkedFolderTask(BaseActivity context, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(context, mRequestItem, onIemHandlerCallBack);
        mActivity = context;
    }

    public GetMarkedFolderTask(BaseFragment fragment, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(fragment, mRequestItem, onIemHandlerCallBack);
        mActivity = (BaseActivity) fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        // -1 means there was no request item. The item only guards the call; its id is not sent.
        Serializable result = -1;
        if (mRequestItem != null) {
            DataTypes.FolderItemBundle baseFolder =
                    NetworkManager.getInstance(mActivity).getBookmarkList(this);
            if (baseFolder != null) {
                // Sorts the bundle's items in place, so the returned bundle already holds the date
                // order.
                Collections.sort(baseFolder.items, new ComparatorItemByDate());
            }
            result = baseFolder;
        }
        return result;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_GETBOOKMARK_LIST;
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
