package com.cybezo.taskpoll;

import android.os.Bundle;

/**
 * A task whose load (onLoad, on a worker thread) hands its result back through callBaseTaskBack;
 * onTaskEnd then gets it on the UI thread.
 */
public abstract class BaseTaskLoader extends BaseProcessable {
    private TaskResult result;

    protected abstract void onLoad(BaseTaskBody taskBody);

    protected void callBaseTaskBack(TaskResult result, Object caller) {
        this.result = result;
    }

    public void onTaskEnd(BaseTaskBody taskBody, TaskResult taskResult) {
    }

    @Override
    protected Object doInBackground(Bundle bundle) {
        result = null;
        BaseTaskBody body = new BaseTaskBody(bundle, this);
        onLoad(body);
        return new Object[]{body, result};
    }

    @Override
    protected void onPostExecute(Object data) {
        Object[] ended = (Object[]) data;
        onTaskEnd((BaseTaskBody) ended[0], (TaskResult) ended[1]);
    }
}
