/*
 * Implements every OnDownloadStateChangedListener callback as an empty method, so a subclass only
 * overrides the callbacks it needs and the rest do nothing.
 */
package com.cybezo.transport.download;

public class SimpleOnDownloadStateChangedListener implements OnDownloadStateChangedListener {
    @Override
    public void onStart(long id)
    {

    }

    @Override
    public void onSuccess(long id)
    {

    }

    @Override
    public void onProgressUpdate(long id, long totalSize, long currentSize)
    {

    }

    @Override
    public void onFault(long id)
    {

    }

    @Override
    public void onCancel(long id)
    {

    }

    @Override
    public void onGenerated(long id)
    {

    }

    @Override
    public void onGeneratedFault(long id)
    {

    }
}
