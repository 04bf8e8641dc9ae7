/*
 * Turns a generic file download into preview callbacks keyed by file id. download reports the
 * start before handing off to the base tool, progress and faults arrive through a private adapter,
 * and onFinished turns the saved path into preview parameters. The listener is volatile and may be
 * swapped with setListener while a download runs, so later callbacks go to the new one.
 */
package com.cybezo.fileload;

import android.content.Context;
import android.net.Uri;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.fileload.listener.OnPreviewDownloadUpdateListener;
import com.cybezo.network.NetworkException;
import com.cybezo.transport.download.DownloadFileTool;

import java.io.File;

/**
 * Downloads one file's preview and reports to an OnPreviewDownloadUpdateListener: started,
 * progress, failed, and the saved file as ready.
 */
public class CybezoItemDownloadTools extends DownloadFileTool {

    private final long fileId;
    private volatile OnPreviewDownloadUpdateListener listener;

    public CybezoItemDownloadTools(Context context, final long fileId, String fileVersionKey, OnPreviewDownloadUpdateListener listener) {
        super(context, new ProgressAdapter());
        ((ProgressAdapter) mListener).tools = this;
        this.fileId = fileId;
        this.listener = listener;
    }

    public void setListener(OnPreviewDownloadUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void download(String url, String saveInDir, String saveAsFilename) {
        listener.onDownloadStarted(fileId);
        super.download(url, saveInDir, saveAsFilename);
    }

    @Override
    public void onFinished(String filePath, boolean fromCache) {
        File file = new File(filePath);
        // The preview is the file's uri with its name; whether it came from cache makes no
        // difference.
        listener.onPreviewReady(fileId, PreviewParams.create(Uri.fromFile(file), file.getName()));
    }

    private static class ProgressAdapter implements OnDownloadUpdateListener {
        CybezoItemDownloadTools tools;

        @Override
        public void onUpdate(long total_length, long current_length) {
            tools.listener.onDownloadProgress(tools.fileId, current_length, total_length);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFault() {
            // Every fault is reported as resource_not_found.
            tools.listener.onDownloadFailed(tools.fileId, new NetworkException(NetworkException.NetExcep.resource_not_found));
        }
    }
}
