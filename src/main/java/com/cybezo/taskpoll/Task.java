package com.cybezo.taskpoll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A job that TaskBuilder runs on a worker thread: performTask does the work, launch posts a view
 * change to the UI thread.
 */
public abstract class Task<T> extends BaseProcessable {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final TaskController controller = new TaskController();

    public abstract T performTask(TaskController taskController);

    @Override
    protected Object doInBackground(Bundle bundle) {
        return performTask(controller);
    }

    public void launch(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
