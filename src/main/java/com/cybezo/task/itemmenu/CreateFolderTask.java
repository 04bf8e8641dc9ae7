/*
 * Creates a folder on the server and stores it in the local library. The request item is not the
 * new folder: its name becomes the folder name and its id the parent id. On a non-null reply the
 * returned folder gets that parent id and is inserted through LibraryService. The folder is then
 * the task result under ACTION_CREATEFOLDER. Errors go to the base permission check first, then to
 * the activity.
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
import com.cybezo.orm.LibraryService;

import java.io.Serializable;

/**
 * 创建新的文件夹
 */
public class CreateFolderTask extends BaseMenuButtonTask {
    /**
     * Hides the base class field of the same name and is set by both constructors, so the network
     * call, the library insert and the error fallback have an activity when built from a fragment.
     */
    private BaseActivity mActivity;

    public CreateFolderTask(BaseActivity activity,Item reqItem,OnIemHandlerCallBack listener) {
        super(activity,reqItem,listener);
        mActivity=activity;
    }

    public CreateFolderTask(BaseFragment fragment,Item reqItem,OnIemHandlerCallBack listener) {
        super(fragment,reqItem,listener);
        mActivity=(BaseActivity)fragment.getActivity();
    }

    @Override
    protected Serializable doAction() {
        Serializable object;
        if(mRequestItem!=null){
            DataTypes.FolderCreate items =new DataTypes.FolderCreate();
            items.name=mRequestItem.getName();
            items.parent_id=mRequestItem.getId();
            // Passing this routes network errors to handleException below.
            Item folder = NetworkManager.getInstance(mActivity).createFolder(items,this);
            object = folder;
            if(object!=null) {
                // The parent id is set before the insert so the local record sits under the
                // requested parent.
                folder.setParentID(mRequestItem.getId());
                LibraryService.getInstance(mActivity).insertItem(folder);
            }
        }else{
            // No item means no request; -1 is reported as failure.
            object=-1;
        }
        return object;

    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_CREATEFOLDER;
    }

    @Override
    public boolean handleException(NetworkException networkException) {
        boolean temp=super.handleException(networkException);
        // When the permission check does not take the error, the activity handles it; without an
        // activity it stays unhandled.
        if(!temp) {
            if (mActivity != null) {
                return mActivity.handleException(networkException);
            }
            return false;
        }
        return true;
    }
}
