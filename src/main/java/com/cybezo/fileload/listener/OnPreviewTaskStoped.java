/*
 * Callback fired with a task's key once that preview task stops.
 */
package com.cybezo.fileload.listener;

public interface OnPreviewTaskStoped {
    void onTaskStopped(String key);

}
