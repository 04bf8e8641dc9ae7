/*
 * Background task that creates a share link for one file or folder. It reads the id from FolderID,
 * the kind from isFolder and the settings from a ShareAction. It then calls sendFolderShare or
 * sendFileShare with itself as the exception callback, and a null reply is returned as false.
 */
package com.cybezo.task;

import android.os.Bundle;

import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkManager;

/**
 * 1、创建外链分享请求
 */
public abstract class SendShareTask extends BackgroundTask implements ExceptionHandleCallBack {
    public SendShareTask(BaseActivity activity) {
        super(activity);
    }
    public SendShareTask(BaseFragment fragment) {
        super(fragment);
    }
    @Override
    protected Object doInBackground(Bundle args) {
        // The FolderID key holds the id for files as well.
        long shareItemId=args.getLong("FolderID");
        boolean isFolder=args.getBoolean("isFolder");
        DataTypes.ShareAction action=(DataTypes.ShareAction) args.getSerializable("ShareAction");
        // Any non-null password, including an empty one, turns on password_protected; null leaves
        // the flag as it came in the ShareAction.
        if(action.password!=null) {
            action.password_protected = true;
        }
        Object object;
        if(isFolder){
            object=NetworkManager.getInstance(mContext).sendFolderShare(shareItemId,action,this);
        }else{
            object=NetworkManager.getInstance(mContext).sendFileShare(shareItemId,action,this);
        }
        // A null reply becomes Boolean false, so the task result is never null.
        if(object==null){
            object=false;
        }
        return object;
    }
}
