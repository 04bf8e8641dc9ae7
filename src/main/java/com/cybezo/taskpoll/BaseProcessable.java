package com.cybezo.taskpoll;

import android.os.Bundle;

/**
 * Work that TaskBuilder runs: doInBackground on a worker thread, then onPostExecute with its
 * result on the UI thread.
 */
public abstract class BaseProcessable {

    private volatile boolean cancelled;

    protected abstract Object doInBackground(Bundle bundle);

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    protected void onPostExecute(Object result) {
    }

    /**
     * Runs the task on the calling (worker) thread and posts the result to the UI thread.
     */
    final void process(Bundle bundle, android.os.Handler uiHandler) {
        final Object result = doInBackground(bundle);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }
}
