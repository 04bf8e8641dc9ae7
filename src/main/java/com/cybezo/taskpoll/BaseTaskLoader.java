package com.cybezo.taskpoll;

import android.os.Bundle;

/**
 * A task whose load (onLoad, on a worker thread) hands its result back through callBaseTaskBack;
 * onTaskEnd then gets it on the UI thread.
 */
public abstract class BaseTaskLoader extends BaseProcessable {
    private TaskResult result;
    private final ThreadLocal<TaskResult> runResult = new ThreadLocal<TaskResult>();

    protected abstract void onLoad(BaseTaskBody taskBody);

    protected void callBaseTaskBack(TaskResult result, Object caller) {
        this.result = result;
        runResult.set(result);
    }

    public void onTaskEnd(BaseTaskBody taskBody, TaskResult taskResult) {
    }

    @Override
    protected Object doInBackground(Bundle bundle) {
        result = null;
        runResult.remove();
        BaseTaskBody body = new BaseTaskBody(bundle, this);
        onLoad(body);
        TaskResult taskResult = runResult.get();
        runResult.remove();
        return new Object[]{body, taskResult};
    }

    @Override
    protected void onPostExecute(Object data) {
        Object[] ended = (Object[]) data;
        onTaskEnd((BaseTaskBody) ended[0], (TaskResult) ended[1]);
    }
}
