/*
 * Permanently deletes one item from the trash. doAction sends deleteFormTrash a one-element array
 * naming the item as "folder_" or "file_" plus its id, and the result is reported under
 * ACTION_DELETE_FROM_TRASH. Errors go first to the base permission check and, if that does not
 * take them, to the activity's handleException.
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

/**
 * 清空回收站
 */
public class CleanTrashTask extends BaseMenuButtonTask {
    /**
     * Hides the base class field of the same name; both constructors set it, so the fallback in
     * handleException works from a fragment too.
     */
    private BaseActivity mActivity;

    public CleanTrashTask(BaseActivity activity,Item reqItem,OnIemHandlerCallBack listener) {
        super(activity,reqItem,listener);
        mActivity=activity;
    }

    public CleanTrashTask(BaseFragment fragment,Item reqItem,OnIemHandlerCallBack listener) {
        super(fragment,reqItem,listener);
        mActivity=(BaseActivity)fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        Serializable object;
        if(mRequestItem!=null){
            // Example: a folder with id 42 gives "folder_42", and a file with id 42 gives
            // "file_42".
            String[] mArrayString=new String[]{mRequestItem.isFolder()?"folder_"+mRequestItem.getId():"file_"+mRequestItem.getId()};
            object=NetworkManager.getInstance(mActivity).deleteFormTrash(mArrayString,this);
        }else{
            // Without an item no request is made and -1 is reported as failure.
            object=-1;
        }
        return object;
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_DELETE_FROM_TRASH;
    }

    @Override
    public boolean handleException(NetworkException networkException) {
        boolean temp=super.handleException(networkException);
        // Returns the activity's answer, or false when no activity is set.
        if(!temp) {
            if (mActivity != null) {
                return mActivity.handleException(networkException);
            }
            return false;
        }
        return true;
    }
}
