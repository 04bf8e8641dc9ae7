package com.cybezo.taskpoll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs BaseProcessable tasks off the UI thread: enqueued tasks one after another in the order they
 * were enqueued, started tasks at once, each on its own thread.
 */
public class TaskBuilder {

    private static TaskBuilder instance;

    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks started and not yet finished.
     */
    private final Set<BaseProcessable> running = Collections.synchronizedSet(new HashSet<BaseProcessable>());
    /**
     * How many runs of each task in running are not yet finished; guarded by running.
     */
    private final Map<BaseProcessable, Integer> runs = new HashMap<BaseProcessable, Integer>();

    public static synchronized TaskBuilder getInstance() {
        if (instance == null) {
            instance = new TaskBuilder();
        }
        return instance;
    }

    /**
     * Runs the task once every task enqueued before it has finished.
     */
    public void enqueue(final BaseProcessable task) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                task.process(null, uiHandler);
            }
        });
    }

    public void start(Task<?> task) {
        start(task, null);
    }

    public void start(BaseProcessable task, Bundle bundle) {
        start(task, bundle, true);
    }

    /**
     * Runs the task at once. With repeat false, a task that is still running is not started a
     * second time.
     */
    public void start(final BaseProcessable task, final Bundle bundle, boolean repeat) {
        synchronized (running) {
            if (!running.add(task) && !repeat) {
                return;
            }
            Integer count = runs.get(task);
            runs.put(task, count == null ? 1 : count + 1);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.process(bundle, uiHandler);
                } finally {
                    synchronized (running) {
                        Integer count = runs.get(task);
                        if (count == null || count <= 1) {
                            runs.remove(task);
                            running.remove(task);
                        } else {
                            runs.put(task, count - 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * A pool of its own running at most threads tasks at once (the preview loads).
     */
    public static TaskExecuter newExecuter(int threads) {
        return new TaskExecuter(Executors.newFixedThreadPool(threads), getInstance().uiHandler);
    }
}
