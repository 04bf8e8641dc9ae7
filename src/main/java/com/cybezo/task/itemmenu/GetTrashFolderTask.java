/*
 * Fetches the trash list from the server and returns it unchanged, or -1 when no request item is
 * set. The item only gates the call, because getTrashList takes no id. Network errors arrive
 * through this task as the callback; they go to the base handler first and then to the host
 * activity.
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

public class GetTrashFolderTask extends BaseMenuButtonTask {
    /**
     * Host activity, either passed in directly or taken from the fragment when the task is built.
     */
    private BaseActivity mActivity;

    public GetTrashFolderTask(BaseActivity context, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(context, mRequestItem, onIemHandlerCallBack);
        mActivity = context;
    }

    public GetTrashFolderTask(BaseFragment fragment, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(fragment, mRequestItem, onIemHandlerCallBack);
        mActivity = (BaseActivity) fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        return mRequestItem != null ? NetworkManager.getInstance(mActivity).getTrashList(this) :
                -1;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_GETTRASH_LIST;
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
