/*
 * Preview task that stores its downloads in the preview cache directory, with a file name always
 * built with the has_2048 flag off, independent of the server reply or existing cache.
 */
package com.cybezo.fileload.task;

import android.content.Context;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.fileload.listener.OnPreviewDownloadUpdateListener;
import com.cybezo.fileload.listener.OnPreviewTaskStoped;

public class ThumbFilePreviewLoadTask extends FilePreviewLoadTask {

    public ThumbFilePreviewLoadTask(Context context, LoadPreviewRequest request, OnPreviewTaskStoped stopListener, OnPreviewDownloadUpdateListener downloadListener) {
        super(context, request, stopListener, downloadListener);
    }

    @Override
    protected String getCacheDir() {
        return CybezoFileCache.getPreviewCacheDir();
    }

    @Override
    protected String getCacheFilePath() {
        // Passing false means that, unlike the base class, neither representation.has_2048 nor the
        // cached preview state affects the name.
        return CybezoFileCache.buildCacheFileName(fileId, fileVersionKey, request.kind, false);
    }
}
