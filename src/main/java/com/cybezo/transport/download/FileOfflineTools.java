/*
 * Download tool bound to one queue item id, which also reports the download as canceled once
 * DownloadQueueManager holds no Future for that id.
 */
package com.cybezo.transport.download;

public class FileOfflineTools extends DownloadFileTool
{
    protected long id;
    protected boolean shouldCancel = true; //是否自动取消，用于支持可以暂停的情况。

    public FileOfflineTools(long id, OnDownloadUpdateListener listener)
    {
        super(listener);
        this.id = id;
    }

    @Override
    protected boolean checkCanceled()
    {
        // With shouldCancel false, no cancellation is ever reported, not even after an explicit
        // cancel or removal from the queue.
        return shouldCancel && (this.canceled || DownloadQueueManager.hasCanceled(this.id));
    }

    public void setShouldCancel(boolean shouldCancel)
    {
        this.shouldCancel = shouldCancel;
    }

}
