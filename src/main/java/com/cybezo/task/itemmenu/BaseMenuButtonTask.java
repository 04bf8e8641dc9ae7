/*
 * Base for menu actions on a single item. Subclasses implement doAction, which doInBackground
 * runs, and getActionCode; a null from doAction becomes -1. onPostExecute turns the result into a
 * call to OnIemHandlerCallBack.onItemHandled with the action code, a success flag, the item and a
 * bundle, then calls destroyLoader. handleException rewrites a resource_access_denied error as
 * action_permission_denied and hands it to the activity.
 */
package com.cybezo.task.itemmenu;

import android.os.Bundle;

import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.model.Item;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;

import java.io.Serializable;

/**
 * 按钮菜单事件
 */
public abstract  class BaseMenuButtonTask  extends BackgroundTask implements ExceptionHandleCallBack {
    protected OnIemHandlerCallBack mListener;
    /**
     * Set only by the activity and fragment constructors without a batch; with the others it stays
     * null, so handleException skips the permission check and returns false.
     */
    protected BaseActivity mActivity;

    protected Item mRequestItem;
    /**
     * Filled in doInBackground right after doAction and read in onPostExecute.
     */
    protected int actionCode;

    public BaseMenuButtonTask(BaseActivity activity,Item reqItem,OnIemHandlerCallBack listener) {
        super(activity);
        mActivity=activity;
        mListener=listener;
        mRequestItem=reqItem;
    }
    public BaseMenuButtonTask(BaseFragment fragment,Item reqItem,OnIemHandlerCallBack listener) {
        super(fragment);
        mActivity=(BaseActivity)fragment.getActivity();
        mListener=listener;
        mRequestItem=reqItem;
    }
    public BaseMenuButtonTask(BaseMessageBox messagebox,Item reqItem,OnIemHandlerCallBack listener) {
        super(messagebox);
        mListener=listener;
        mRequestItem=reqItem;
    }
    public BaseMenuButtonTask(BaseActivity activity,int batch,Item reqItem,OnIemHandlerCallBack listener) {
        super(activity,batch);
        mListener=listener;
        mRequestItem=reqItem;
    }
    public BaseMenuButtonTask(BaseFragment fragment,int batch,Item reqItem,OnIemHandlerCallBack listener) {
        super(fragment,batch);
        mListener=listener;
        mRequestItem=reqItem;
    }
    public BaseMenuButtonTask(BaseMessageBox messagebox,int batch,Item reqItem,OnIemHandlerCallBack listener) {
        super(messagebox,batch);
        mListener=listener;
        mRequestItem=reqItem;
    }

    /**
     * Returns true only for resource_access_denied, after changing its type to
     * action_permission_denied and passing it to mActivity, which must not be null.
     */
    protected boolean checkIsPermissionDenied(NetworkException exception) {
        boolean res = false;
        if (exception != null && exception.getExceptionType() == NetworkException.NetExcep.resource_access_denied) {
            res = true;
            exception.setException(NetworkException.NetExcep.action_permission_denied);
            mActivity.handleException(exception);

        }
        return res;
    }

    protected abstract Serializable doAction();
    protected abstract int getActionCode();

    @Override
    protected Object doInBackground(Bundle args) {
        Serializable object=doAction();
        actionCode=getActionCode();
        // -1 is an Integer, which onPostExecute reports as failure.
        if(object==null){
            object=-1;
        }
        return object;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Example: a returned Item gives success true with the Item under "result", Boolean false
        // gives false with a bundle, and -1 or any other Integer gives false and a null bundle.
        if(!(result instanceof Integer)){
            Bundle bundle=new Bundle();
            bundle.putSerializable("result",(Serializable)result);
            mListener.onItemHandled(actionCode,result instanceof Boolean?(Boolean)result:true,mRequestItem,bundle);
        }else{
            mListener.onItemHandled(actionCode, false,mRequestItem, null);
        }
        // Runs after the listener has been told.
        destroyLoader();
    }

    @Override
    public boolean handleException(NetworkException networkException) {
        //如果权限弹出提示即可
        if (mActivity != null && checkIsPermissionDenied(networkException)) {
            return true;
        }
        // False leaves the exception unhandled here; subclasses such as CleanTrashTask then pass
        // it to their activity.
        return false;
    }
}
