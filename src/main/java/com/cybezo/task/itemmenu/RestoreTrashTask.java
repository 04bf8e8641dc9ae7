/*
 * Restores one trash item, either a file or a folder, through NetworkManager.restoreFormTrash and
 * returns true on success, or null when there is no item or the request fails. When the first
 * request reports item_parent_missing or resource_access_denied, the inline callback sends a
 * second restoreFormTrash with 0L and this task as its handler. It also switches the shared action
 * field, so getActionCode, called later, reports which path ran. handleException keeps
 * resource_access_denied from reaching the activity.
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

/**
 * 恢复回收站内容
 */
public class RestoreTrashTask extends BaseMenuButtonTask {
    /**
     * Starts as the plain restore code and is overwritten only by the fallback branch in
     * doAction's callback.
     */
    private int action = ActionManager.ACTION_RESTORE_FROM_TRASH;
    private BaseActivity mActivity;

    public RestoreTrashTask(BaseActivity activity, Item reqItem, OnIemHandlerCallBack listener) {
        super(activity, reqItem, listener);
        mActivity = activity;
    }

    public RestoreTrashTask(BaseFragment fragment, Item reqItem,
                            OnIemHandlerCallBack listener) {
        super(fragment, reqItem, listener);
        mActivity = (BaseActivity) fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        // Stays null unless the restore call returns true, so callers see null for both a missing
        // item and a failed request.
        Boolean boo = null;
        if (mRequestItem == null)
            return boo;
        final String[] ids = new String[1];
        // The server id carries a type prefix: a folder with id 42 becomes "folder_42", and a file
        // with id 42 becomes "file_42".
        ids[0] = mRequestItem.isFolder() ? "folder_" + mRequestItem.getId() : "file_" + mRequestItem.getId();
        boolean success = NetworkManager.getInstance(mActivity).restoreFormTrash(ids, new ExceptionHandleCallBack() {

            @Override
            public boolean handleException(NetworkException exception) {
                boolean result = false;
                // 父文件夹缺失或无权访问时，改用另一种恢复请求
                if (exception.getExceptionType().equals(NetworkException.NetExcep.item_parent_missing) || exception.getExceptionType().equals(NetworkException.NetExcep.resource_access_denied)) {
                    // Returning true marks the exception as handled, so the first request's error
                    // is not reported further.
                    result = true;
                    action = ActionManager.ACTION_RESTORE_FROM_TRASH_TO_ROOTDIR;
                    // Reuses the same ids array, which is why it is final; any exception from this
                    // request goes to this task's handleException.
                    NetworkManager.getInstance(mActivity).restoreFormTrash(ids, 0L, RestoreTrashTask.this);
                }
                return result;
            }
        });
        if (success) {
            boo = true;
        }
        return boo;
    }

    @Override
    protected int getActionCode() {
        return action;
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // Hands the exception to the activity only if the base handler did not consume it, an
        // activity exists, and the type is not resource_access_denied; otherwise it returns false.
        return !super.handleException(exception) && mActivity != null && !exception.getExceptionType().equals(NetworkException.NetExcep.resource_access_denied) ? mActivity.handleException(exception) : false;
    }
}
