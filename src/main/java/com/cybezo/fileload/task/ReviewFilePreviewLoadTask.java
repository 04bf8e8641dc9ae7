/*
 * Preview task for a file seen through a review: the representation request carries
 * request.reviewFileId and the download URL adds a from_review_id parameter. Before downloading,
 * it checks whether the target file already exists and, if so, reports it ready at once from disk.
 * Polling and delivery otherwise follow FilePreviewLoadTask.
 */
package com.cybezo.fileload.task;

import android.content.Context;
import android.net.Uri;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.fileload.CybezoItemDownloadTools;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.fileload.listener.OnPreviewDownloadUpdateListener;
import com.cybezo.fileload.listener.OnPreviewTaskStoped;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.utils.SettingProvider;

import java.io.File;

public class ReviewFilePreviewLoadTask extends FilePreviewLoadTask {

    public ReviewFilePreviewLoadTask(Context context, LoadPreviewRequest request, OnPreviewTaskStoped stopListener, OnPreviewDownloadUpdateListener downloadListener) {
        super(context, request, stopListener, downloadListener);
    }

    @Override
    protected DataTypes.Representation requestRepresentation(final long fileId, String fileVersionKey, String kind_str) {
        // The server call uses the task's own fileId field together with the review id; the
        // failure callback reports under the fileId argument, which doInBackground passes with the
        // same value.
        return NetworkManager.getInstance(context).representation(this.fileId,
                request.reviewFileId,
                fileVersionKey,
                kind_str,
                new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        downloadListener.onDownloadFailed(fileId, e);
                        failed = true;
                        return true;
                    }
                });
    }

    @Override
    protected String downloadFile(String dir, String filename) {
        //判断之前是否已经下载过该文件
        String dest = String.format("%s/%s", dir, filename);
        // An existing file at dir/filename is delivered as a file URI named after filename, with
        // no network request and no download helper created.
        if (SystemHelper.isFileExists(dest)) {
            downloadListener.onPreviewReady(fileId, PreviewParams.create(Uri.fromFile(new File(dest)), filename));
        } else {
            //从网络下载
            downloadTools = new CybezoItemDownloadTools(context, fileId, fileVersionKey, downloadListener);
            // Same endpoint as the base task, with the review id appended so the server serves the
            // review's representation.
            String path = SettingProvider.getCurrentService(context).getServerAddr() + "/file/representation_download/" + fileId +
                    "?kind=" + request.kind + "&file_version_key=" + fileVersionKey + "&from_review_id=" + (request.reviewFileId);
            downloadTools.download(path, dir, filename);
        }
        // dest is returned in both branches: the existing file, or where the download is written.
        return dest;
    }
}
