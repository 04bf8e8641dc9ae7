/*
 * Restores a selection of items from the trash and falls back to the root folder when their old
 * location cannot take them. ids and action are fields so the fallback callback can reuse them,
 * and so the reported action code can change during the run. Errors from the first restore go to
 * the inline callback. Errors from the fallback go to this task's handleException, which asks the
 * base handler, then the activity.
 */
package com.cybezo.task.itemmenu;

import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.model.Item;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

import java.io.Serializable;

public class MultRestoreTrashTask extends BaseMultMenuButtonTask {
    /**
     * Read by getActionCode, so whatever value it holds when the code is read decides which action
     * is reported.
     */
    private int action = ActionManager.ACTION_MULT_RESTORE;
    /**
     * Typed ids such as "folder_4", kept after the first call so the root-folder retry can send
     * the same list.
     */
    private String[] ids;
    private BaseActivity mActivity;

    public MultRestoreTrashTask(BaseActivity context, OnIemHandlerCallBack onIemHandlerCallBack,
                                Item... mRequestItem) {
        super(context, onIemHandlerCallBack, mRequestItem);
        mActivity = context;
    }

    public MultRestoreTrashTask(BaseFragment fragment, OnIemHandlerCallBack onIemHandlerCallBack,
                                Item... mRequestItem) {
        super(fragment, onIemHandlerCallBack, mRequestItem);
        mActivity = (BaseActivity) fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        Serializable result = -1;
        boolean restore = false;
        if (mRequestItem != null) {
            ids = new String[mRequestItem.length];
            for (int i = 0; i < mRequestItem.length; i++) {
                ids[i] = mRequestItem[i].isFolder() ? "folder_" + mRequestItem[i].getId() : "file_" + mRequestItem[i]
                        .getId();
            }
            restore = NetworkManager.getInstance(mActivity).restoreFormTrash(ids, new
                    ExceptionHandleCallBack() {
                        @Override
                        public boolean handleException(NetworkException exception) {
                            // Original location unavailable: retry the restore into folder 0
                            if (exception.getExceptionType().equals(NetworkException.NetExcep
                                            .item_parent_missing) ||
                                    exception.getExceptionType().equals(NetworkException
                                            .NetExcep.resource_access_denied)) {
                                // The action code is switched before retrying, so the result is
                                // reported as a restore into the root directory.
                                action = ActionManager.ACTION_RESTORE_FROM_TRASH_TO_ROOTDIR;
                                // The retry sends the same ids with parent 0L and this task as its
                                // callback. Its return value is not used, so restore still holds
                                // the first call's answer.
                                NetworkManager.getInstance(mActivity).restoreFormTrash(ids, 0L,
                                        MultRestoreTrashTask.this);
                                // Returning true tells the network layer this error was dealt
                                // with; every other error type returns false.
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
            // A true first call yields true; a false one yields null rather than false.
            result = restore ? restore : null;
        } else {
            // With no items, restore is still false, so this yields -1.
            result = restore ? true : -1;
        }
        return result;
    }

    @Override
    protected int getActionCode() {
        return action;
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
