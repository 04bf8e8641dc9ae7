/*
 * Variant of GetPageFolderTask that loads the request item's folder through getPersionalFileList
 * and reports under its own action code. doAction returns the network result as is, with no cache
 * update and no sort, or -1 when there is no request item. Error handling, including the not-found
 * and access-denied dialogs, is inherited from GetPageFolderTask.
 */
package com.cybezo.task.itemmenu;

import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkManager;

import java.io.Serializable;

public class GetPersionalPageFolderTask extends GetPageFolderTask {

    public GetPersionalPageFolderTask(BaseActivity context, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(context, mRequestItem, onIemHandlerCallBack);
    }

    public GetPersionalPageFolderTask(BaseFragment fragment, Item mRequestItem,
                                      OnIemHandlerCallBack onIemHandlerCallBack) {
        super(fragment, mRequestItem, onIemHandlerCallBack);
    }

    @Override
    protected Serializable doAction() {
        return mRequestItem != null ? NetworkManager.getInstance(mActivity).getPersionalFileList
                (mRequestItem.getId(), this) : -1;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_REFERSH_PERSIONAL_FILE_LIST;
    }
}
