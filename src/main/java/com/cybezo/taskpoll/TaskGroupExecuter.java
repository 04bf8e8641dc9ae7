package com.cybezo.taskpoll;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the pages of a list off the UI thread: getPageResult tells how many pages there are, then
 * up to groupSize pages are loaded at once (loadPage, pages counted from 0) and all results, by
 * page, go to onLoadFinished. Every method here runs on a worker thread. A run started while
 * another is going replaces it: the older run's results are dropped.
 */
public abstract class TaskGroupExecuter<T> {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private final int groupSize;
    private final int pageSize;
    private int generation;

    public TaskGroupExecuter(int groupSize, int pageSize) {
        this.groupSize = groupSize;
        this.pageSize = pageSize;
    }

    public void startTasks() {
        final int run;
        synchronized (this) {
            run = ++generation;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runTasks(run);
            }
        });
    }

    private boolean isCurrent(int run) {
        synchronized (this) {
            return run == generation;
        }
    }

    @SuppressWarnings("unchecked")
    private void runTasks(int run) {
        PageResultBundle<T> known = getPageResult(0);
        if (known == null || !isCurrent(run)) {
            return;
        }
        final int size = known.pageSize > 0 ? known.pageSize : pageSize;
        int pages = size > 0 ? (known.count + size - 1) / size : 0;
        HashMap<Integer, T> data = new HashMap<Integer, T>();
        for (int first = 0; first < pages; first += groupSize) {
            HashMap<Integer, Future<Object>> group = new HashMap<Integer, Future<Object>>();
            for (int page = first; page < Math.min(pages, first + groupSize); page++) {
                final int p = page;
                group.put(page, sExecutor.submit(new Callable<Object>() {
                    @Override
                    public Object call() {
                        return loadPage(p, size);
                    }
                }));
            }
            for (Integer page : group.keySet()) {
                try {
                    data.put(page, (T) group.get(page).get());
                } catch (Exception e) {
                    e.printStackTrace();
                    data.put(page, null);
                }
            }
            if (!isCurrent(run)) {
                return;
            }
        }
        onLoadFinished(known.changed, data);
    }

    /**
     * What is known before loading: the number of entries and the page size.
     */
    protected abstract PageResultBundle<T> getPageResult(int groupOrder);

    /**
     * One page's result (a T), or null when it could not be loaded.
     */
    protected abstract Object loadPage(int page, int pageSize);

    protected abstract void onLoadFinished(boolean changed, HashMap<Integer, T> data);
}
