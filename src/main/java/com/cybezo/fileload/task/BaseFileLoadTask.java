/*
 * Common base for preview load tasks, holding the two listeners and the download helper that
 * subclasses create. Subclasses supply the task key, which notifyStopped passes to the stop
 * listener so the owner can find the finished or cancelled task.
 */
package com.cybezo.fileload.task;

import com.cybezo.fileload.CybezoItemDownloadTools;
import com.cybezo.fileload.listener.OnPreviewDownloadUpdateListener;
import com.cybezo.fileload.listener.OnPreviewTaskStoped;
import com.cybezo.taskpoll.BaseProcessable;

public abstract class BaseFileLoadTask extends BaseProcessable {
    protected OnPreviewDownloadUpdateListener downloadListener;
    protected OnPreviewTaskStoped stopListener;
    protected CybezoItemDownloadTools downloadTools;

    public BaseFileLoadTask(OnPreviewTaskStoped stopListener, OnPreviewDownloadUpdateListener listener) {
        this.downloadListener = listener;
        this.stopListener = stopListener;
    }

    protected abstract String getTaskKey();

    /**
     * The new listener is also handed to an existing download helper, so progress from a download
     * already under way reaches it rather than the old one.
     */
    public void setDownloadListener(OnPreviewDownloadUpdateListener listener) {
        this.downloadListener = listener;
        if (downloadTools != null) {
            downloadTools.setListener(listener);
        }
    }

    public abstract void cancel();

    public void notifyStopped() {
        if (stopListener != null) {
            stopListener.onTaskStopped(getTaskKey());
        }
    }
}
