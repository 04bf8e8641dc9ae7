package com.cybezo.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cybezo.dialog.BaseMessageBox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work for a screen: doInBackground runs on a background thread and its result goes to
 * onPostExecute on the UI thread. Like a loader, a task is known to its host (activity,
 * fragment or message box) by its id: starting a task replaces the host's task with the same id,
 * whose result is then dropped, and destroyLoader releases the id, dropping a result not yet
 * delivered. Chained tasks therefore use different ids.
 */
public abstract class BackgroundTask {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * The current task of each id, per host.
     */
    private static final Map<Object, Map<Integer, BackgroundTask>> sTasks = new HashMap<Object, Map<Integer, BackgroundTask>>();

    private final Object mHost;
    private final int mId;
    /**
     * The host's activity (null for a fragment not yet attached).
     */
    protected Context mContext;

    public BackgroundTask(BaseActivity activity) {
        this(activity, 0);
    }

    public BackgroundTask(BaseActivity activity, int id) {
        mHost = activity;
        mId = id;
        mContext = activity;
    }

    public BackgroundTask(BaseFragment fragment) {
        this(fragment, 0);
    }

    public BackgroundTask(BaseFragment fragment, int id) {
        mHost = fragment;
        mId = id;
        mContext = fragment.getActivity();
    }

    public BackgroundTask(BaseMessageBox messageBox) {
        this(messageBox, 0);
    }

    public BackgroundTask(BaseMessageBox messageBox, int id) {
        mHost = messageBox;
        mId = id;
        mContext = messageBox.getActivity();
    }

    public void start(final Bundle bundle) {
        synchronized (sTasks) {
            Map<Integer, BackgroundTask> tasks = sTasks.get(mHost);
            if (tasks == null) {
                tasks = new HashMap<Integer, BackgroundTask>();
                sTasks.put(mHost, tasks);
            }
            tasks.put(mId, this);
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(bundle);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrent()) {
                            onPostExecute(result);
                            release(false);
                        }
                    }
                });
            }
        });
    }

    private boolean isCurrent() {
        synchronized (sTasks) {
            Map<Integer, BackgroundTask> tasks = sTasks.get(mHost);
            return tasks != null && tasks.get(mId) == this;
        }
    }

    /**
     * Releases this task's id in its host.
     */
    public void destroyLoader() {
        release(true);
    }

    /**
     * Forgets the host's task of this id: any task when byId, else only this one (a task started
     * from onPostExecute with the same id stays).
     */
    private void release(boolean byId) {
        synchronized (sTasks) {
            Map<Integer, BackgroundTask> tasks = sTasks.get(mHost);
            if (tasks != null && (byId || tasks.get(mId) == this)) {
                tasks.remove(mId);
                if (tasks.isEmpty()) {
                    sTasks.remove(mHost);
                }
            }
        }
    }

    protected abstract Object doInBackground(Bundle bundle);

    /**
     * Runs on the UI thread with doInBackground's result.
     */
    protected void onPostExecute(Object result) {
    }
}
