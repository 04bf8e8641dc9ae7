/*
 * Callbacks for the stages of a download, each keyed by item id; progress also carries total and
 * current sizes.
 */
package com.cybezo.transport.download;

public interface OnDownloadStateChangedListener {
    void onStart(long id);

    void onSuccess(long id);

    void onProgressUpdate(long id, long totalSize, long currentSize);

    void onFault(long id);

    void onCancel(long id);

    void onGenerated(long id);

    void onGeneratedFault(long id);

}
