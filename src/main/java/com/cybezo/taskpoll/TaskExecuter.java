package com.cybezo.taskpoll;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

/**
 * Runs BaseProcessable tasks on a pool of its own (TaskBuilder.newExecuter), each result posted to
 * the UI thread.
 */
public class TaskExecuter {

    private final ExecutorService pool;
    private final Handler uiHandler;

    TaskExecuter(ExecutorService pool, Handler uiHandler) {
        this.pool = pool;
        this.uiHandler = uiHandler;
    }

    public void execute(final BaseProcessable task) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                task.process(null, uiHandler);
            }
        });
    }
}
