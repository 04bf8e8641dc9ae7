/*
 * Loads the file list of a collaboration folder: doAction calls getCollabFileList with the request
 * item's id and itself as the error callback, and getActionCode reports
 * ACTION_REFERSH_COLLABER_FILE_LIST. The constructors pass straight to GetPageFolderTask.
 */
package com.cybezo.task.itemmenu;

import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkManager;

import java.io.Serializable;

/**
 * 获取协作文件夹的文件列表
 */
public class GetCollaberPageFolderTask extends GetPageFolderTask {

    public GetCollaberPageFolderTask(BaseActivity activity,Item reqItem,OnIemHandlerCallBack listener) {
        super(activity,reqItem,listener);
    }
    public GetCollaberPageFolderTask(BaseFragment fragment,Item reqItem,OnIemHandlerCallBack listener) {
        super(fragment,reqItem,listener);
    }
    @Override
    protected Serializable doAction() {
        Serializable object;
        if(mRequestItem!=null){
            object=NetworkManager.getInstance(mActivity).getCollabFileList(mRequestItem.getId(),this);
        }else{
            // Without an item no request is made and -1 is returned.
            object=-1;
        }
        return object;
    }
    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_REFERSH_COLLABER_FILE_LIST;
    }
}
