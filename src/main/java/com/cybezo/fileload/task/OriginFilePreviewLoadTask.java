/*
 * Preview task for an origin file version: the representation is requested by request.originFileId
 * and the download URL names both the file id and that origin version. Polling, caching and
 * delivery stay as in FilePreviewLoadTask, but the file is always saved under the primary cache
 * directory.
 */
package com.cybezo.fileload.task;

import android.content.Context;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.CybezoItemDownloadTools;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.fileload.listener.OnPreviewDownloadUpdateListener;
import com.cybezo.fileload.listener.OnPreviewTaskStoped;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.SettingProvider;

public class OriginFilePreviewLoadTask extends FilePreviewLoadTask {
    public OriginFilePreviewLoadTask(Context context, LoadPreviewRequest request, OnPreviewTaskStoped stopListener, OnPreviewDownloadUpdateListener downloadListener) {
        super(context, request, stopListener, downloadListener);
    }

    @Override
    protected DataTypes.Representation requestRepresentation(final long fileId, String fileVersionKey, String kind_str) {
        // Only originFileId and the kind go to the server; the fileVersionKey argument is not used
        // here.
        return NetworkManager.getInstance(context).representationOriginFile(request.originFileId,
                kind_str, new ExceptionHandleCallBack() {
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
        downloadTools = new CybezoItemDownloadTools(context, fileId, fileVersionKey, downloadListener);
        String path = SettingProvider.getCurrentService(context).getServerAddr() + "/file/representation_download?file_id=" + fileId + "&file_version_id=" + request.originFileId + "&file_version_key=" + fileVersionKey + "&kind=" + request.kind;
        // The dir argument is replaced by the primary cache directory, so both the download and
        // the returned path use that directory whatever getCacheDir gives.
        final String dir_final = CybezoFileCache.getPrimaryCacheDir();
        downloadTools.download(path, dir_final, filename);
        String filePath = String.format("%s/%s", dir_final, filename);
        return filePath;
    }
}
