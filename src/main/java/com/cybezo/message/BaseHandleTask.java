package com.cybezo.message;

import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.network.NetworkException;
import com.cybezo.taskpoll.BaseProcessable;

/**
 * A task for TaskBuilder whose work may throw: process runs on a worker thread; its result goes to
 * onSuccess on the UI thread, a NetworkException it threw to the activity's handleException.
 */
public abstract class BaseHandleTask extends BaseProcessable {

    protected final BaseActivity mActivity;

    public BaseHandleTask(BaseActivity activity) {
        mActivity = activity;
    }

    protected abstract Object process(Bundle bundle) throws Exception;

    @Override
    protected Object doInBackground(Bundle bundle) {
        try {
            return process(bundle);
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            onFailed((Exception) result);
        } else {
            onSuccess(result);
        }
    }

    protected void onSuccess(Object data) {
    }

    protected void onFailed(Exception e) {
        if (e instanceof NetworkException && mActivity != null && !mActivity.isFinishing()) {
            mActivity.handleException((NetworkException) e);
        } else {
            e.printStackTrace();
        }
    }
}
