/*
 * Takes the request item off the device: it deletes the item's offline record and local library
 * entry, then its local cache directory. No server call is made. The result is the offline-removal
 * outcome, forced to false if deleting the cache files throws, or -1 when there is no item.
 */
package com.cybezo.task.itemmenu;

import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.FileUtils;

import java.io.Serializable;

public class RemoveOfflineTask extends BaseMenuButtonTask {
    private BaseActivity mActivity;

    public RemoveOfflineTask(BaseActivity context, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(context, mRequestItem, onIemHandlerCallBack);
        mActivity = context;
    }

    public RemoveOfflineTask(BaseFragment fragment, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(fragment, mRequestItem, onIemHandlerCallBack);
        mActivity = (BaseActivity) fragment.getActivity();
    }


    @Override
    protected Serializable doAction() {
        Serializable result = -1;
        if (mRequestItem != null) {
            boolean removeOffline;
            removeOffline = LibraryService.getInstance(mActivity).removeOfflineItemByID(mRequestItem.getId().longValue());
            // Runs whatever the offline removal returned, and its own result is not checked.
            LibraryService.getInstance(mActivity).removeLocalItemByID(mRequestItem.getId());
            try {
                FileUtils.deleteFile(FileUtils.getLocalFileCacheDir(mActivity, mRequestItem.getId
                        ()));
            } catch (Exception e) {
                // A failed file delete overrides a successful record removal, so the caller sees
                // false even though the database entries are already gone.
                removeOffline = false;
            }
            result = removeOffline;
        }
        return result;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.CANCEL_OFFLINE;
    }
}
