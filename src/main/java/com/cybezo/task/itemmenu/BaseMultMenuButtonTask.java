/*
 * Base for menu actions on several items at once, following the same steps as the single-item
 * version. doInBackground runs the subclass's doAction and maps null to -1, and onPostExecute
 * reports to OnIemHandlerCallBack with the bundle before the item array, then calls destroyLoader.
 * On a resource_access_denied error, handleException shows an error dialog telling the user they
 * may not do this operation instead of passing the error on. The dialog's confirm button goes back
 * in MainActivity or closes FileBrowserActivity.
 */
package com.cybezo.task.itemmenu;

import android.os.Bundle;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.file.FileBrowserActivity;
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
public abstract class BaseMultMenuButtonTask extends BackgroundTask implements ExceptionHandleCallBack {
    /**
     * The varargs array as given, passed to the listener unchanged; it is empty when no items are
     * passed.
     */
    protected Item[] mRequestItem;
    protected OnIemHandlerCallBack mListener;

    protected int actionCode;
    /**
     * Set only by the activity and fragment constructors without a batch; otherwise null, and then
     * no dialog is shown and handleException returns false.
     */
    protected BaseActivity mActivity;


    public BaseMultMenuButtonTask(BaseActivity activity, OnIemHandlerCallBack listener, Item... reqItem) {
        super(activity);
        mListener = listener;
        mRequestItem = reqItem;
        mActivity = activity;
    }

    public BaseMultMenuButtonTask(BaseFragment fragment, OnIemHandlerCallBack listener, Item... reqItem) {
        super(fragment);
        mListener = listener;
        mRequestItem = reqItem;
        mActivity = (BaseActivity) fragment.getActivity();
    }

    public BaseMultMenuButtonTask(BaseMessageBox messagebox, OnIemHandlerCallBack listener, Item... reqItem) {
        super(messagebox);
        mListener = listener;
        mRequestItem = reqItem;
    }


    public BaseMultMenuButtonTask(BaseActivity activity, int batch, OnIemHandlerCallBack listener, Item... reqItem) {
        super(activity, batch);
        mListener = listener;
        mRequestItem = reqItem;
    }

    public BaseMultMenuButtonTask(BaseFragment fragment, int batch, OnIemHandlerCallBack listener, Item... reqItem) {
        super(fragment, batch);
        mListener = listener;
        mRequestItem = reqItem;
    }

    public BaseMultMenuButtonTask(BaseMessageBox messagebox, int batch, OnIemHandlerCallBack listener, Item... reqItem) {
        super(messagebox, batch);
        mListener = listener;
        mRequestItem = reqItem;
    }

    /**
     * Unlike the single-item version, the exception type is left as it is and not handed to the
     * activity; the dialog is the only response.
     */
    protected boolean checkIsPermissionDenied(NetworkException exception) {
        boolean res = false;
        if (exception != null && exception.getExceptionType() == NetworkException.NetExcep.resource_access_denied) {
            res = true;
            BaseMessageBox dialog = MessageBoxFactory.createSimpleTips("提示", "确定", MessageBoxFactory.ALERT_TYPE.ERROR, "当前用户无权完成该操作", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For any other activity type the click takes no further step here.
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getCurrentSwitcher().backClick();
                    } else if (mActivity instanceof FileBrowserActivity) {
                        ((FileBrowserActivity) mActivity).finish();
                    }
                }
            });
            // Shown under the tag "access_denied" in the activity's support fragment manager.
            dialog.show(mActivity.getSupportFragmentManager(), "access_denied");

        }
        return res;
    }

    protected abstract Serializable doAction();

    protected abstract int getActionCode();

    @Override
    protected Object doInBackground(Bundle args) {
        Serializable object = doAction();
        actionCode = getActionCode();
        // So a null from doAction reaches the listener as a failure.
        if (object == null) {
            object = -1;
        }
        return object;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A Boolean result is passed on as the success flag and any other non-Integer counts as
        // success, with the result in the bundle under "result"; an Integer reports failure with
        // no bundle.
        if (!(result instanceof Integer)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", (Serializable) result);
            mListener.onItemHandled(actionCode, result instanceof Boolean ? (Boolean) result : true, bundle, mRequestItem);
        } else {
            mListener.onItemHandled(actionCode, false, null, mRequestItem);
        }
        // Runs after the listener call.
        destroyLoader();
    }

    @Override
    public boolean handleException(NetworkException networkException) {
        //如果权限弹出提示即可
        if (mActivity != null && checkIsPermissionDenied(networkException)) {
            return true;
        }
        // Any other error, or a null mActivity, returns false and leaves the exception unhandled
        // here.
        return false;
    }
}
