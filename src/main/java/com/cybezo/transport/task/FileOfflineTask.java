/*
 * Downloads a file for offline use and records it in the local library, publishing each state
 * change through DownloadQueueManager. call() takes one of three paths: a file already on disk is
 * recorded at once; an id no task is offlining goes through the inherited representation polling,
 * whose onGenerateSuccess starts the download; an id another task is offlining is waited on, then
 * judged by whether the offline copy exists. A download tries a local cached copy first, and
 * success is judged by the file existing afterwards.
 */
package com.cybezo.transport.task;

import android.content.Context;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.model.DataTypes;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.CybezoHttpClient;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.transport.download.FileOfflineTools;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;

import java.io.File;

/**
 * <p/>
 * 缓存
 */
public class FileOfflineTask extends FileRepertationTask {

    public static final String TAG = "FileOfflineTask";

    public FileOfflineTask(Context context, LocalcontentItem localcontentItem) {
        super(context, localcontentItem);
    }

    /**
     * Marks the item download_fault and republishes it; unlike the timeout path, it leaves any
     * local copy in place.
     */
    @Override
    protected void onGenerateFaule(Exception e) {
        mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
        DownloadQueueManager.updateItem(mContext, mLocalItem);
    }

    @Override
    protected void onGenerateSuccess() {
        mLocalItem.setState(DataTypes.Transport_State.generated.name());
        DownloadQueueManager.updateItem(mContext, mLocalItem);
        // Progress callbacks copy the total and current byte counts onto the item and republish
        // it; cancel drops the queue entry and fault keeps it as download_fault, both after
        // removing the local copy.
        mDownloadTools = new FileOfflineTools(mLocalItem.getId(), new DownloadFileTool.OnDownloadUpdateListener() {
            @Override
            public void onUpdate(long totalSize, long currentSize) {
                mLocalItem.setState(DataTypes.Transport_State.downloading.name());
                mLocalItem.total = totalSize;
                mLocalItem.currentCount = currentSize;
                DownloadQueueManager.updateItem(mContext, mLocalItem);
            }

            @Override
            public void onCancel() {
                cancelOfflineLocal();
                DownloadQueueManager.remove(mLocalItem);
            }

            @Override
            public void onFault() {
                cancelOfflineLocal();
                mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
                DownloadQueueManager.updateItem(mContext, mLocalItem);
            }
        });
        // doFileDownload runs within this callback, so it completes before the inherited call()
        // returns.
        doFileDownload();
    }

    /**
     * Reports a generate_timeout error, marks the item failed and removes the local copy, which
     * also cancels this task.
     */
    @Override
    protected void onGenerateTimeOut() {
        DownloadQueueManager.onException(mContext, mLocalItem, new NetworkException(NetworkException.NetExcep.generate_timeout));
        mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
        DownloadQueueManager.updateItem(mContext, mLocalItem);
        cancelOfflineLocal();
    }

    /**
     * fileName is the item's cache directory: a non-directory at that path is deleted and the
     * directory created before the cache file is copied to the item's full path. Returns false
     * without touching disk when the cache file is missing or unreadable.
     */
    protected boolean downloadFormCache(String cachePath, String fileName) throws Exception {
        File cacheF = new File(cachePath);
        if (cacheF.exists() && cacheF.isFile() && cacheF.canRead()) {
            File downloadFile = new File(fileName);
            if (!downloadFile.isDirectory()) {
                downloadFile.delete();
            }
            if (!downloadFile.exists()) {
                downloadFile.mkdir();
            }
            FileUtils.copyFile(cachePath, mLocalItem.getPath());
            return true;
        }
        return false;
    }


    @Override
    protected void doFileDownload() {
        try {
            DataTypes.ServerAddr serverAddr = SettingProvider.getCurrentService(mContext);
            // The URL carries the id, the kind chosen in the inherited call() and the version key,
            // e.g. .../file/representation_download/42?kind=pdf&file_version_key=k.
            String url = serverAddr.getServerAddr() + "/file/representation_download/"
                    + mLocalItem.getId() + "?kind=" + mLocalItem.getKind() + "&file_version_key=" + mLocalItem.getFile_version_key();
            String fileName = FileUtils.getLocalFileCacheDir(mContext, mLocalItem.getId());
            String cachePath = FileUtils.getItemCachPath(mContext, mLocalItem);
            String filePath = FileUtils.getLocalFileName(mLocalItem);
            // The path is set before either branch, so downloadFormCache, the existence check and
            // cancelOfflineLocal all use the same directory/name pair.
            mLocalItem.setPath(fileName + "/" + filePath);
            // The cache is used only when a cache path exists and isConnected(url) returns false;
            // short-circuiting runs downloadFormCache only then, and a false return falls through
            // to the network download.
            if (cachePath != null && !CybezoHttpClient.isConnected(url) && downloadFormCache(cachePath, fileName)) {
                onSuccessed();
            } else {
                AppDebug.d(TAG, " =======================>>>>>>>> mDownloadTools download " + mLocalItem);
                mDownloadTools.downloadFile(url, fileName, filePath);

                // Success is judged only by a file existing at the item path after downloadFile
                // returns; a missing file throws, so the catch below records the failure.
                if (FileUtils.isExists(mLocalItem.getPath())) {
                    onSuccessed();
                } else {
                    throw new Exception("下载失败");
                }
            }

        } catch (Exception e) {
            mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
            DownloadQueueManager.updateItem(mContext, mLocalItem);
            DownloadQueueManager.onException(mContext, mLocalItem, e);
        }
    }

    /**
     * 文件下载、复制成功过后
     */
    protected synchronized void onSuccessed() {
        // The state is set to download_success before the item is inserted, and the modified time
        // is stamped before the local-file update. The queue is told last, and the method is
        // synchronized on this task.
        mLocalItem.setState(DataTypes.Transport_State.download_success.name());
        // 数据入库
        LibraryService.getInstance(mContext).inserOfflineContent(mLocalItem);
        mLocalItem.setModified_at(LocalcontentItem.getCurrentTimeSap());
        LibraryService.getInstance(mContext).updateLocalFile(mLocalItem);
        DownloadQueueManager.updateItem(mContext, mLocalItem);
    }

    @Override
    public String call() throws Exception {
        // A file already on disk is recorded directly, but only when no task is offlining this id.
        if (mLocalItem.getPath() != null && FileUtils.isExists(mLocalItem.getPath()) && !DownloadQueueManager.isOfflining(mLocalItem.getId())) {
            onSuccessed();
        } else if (!DownloadQueueManager.isOfflining(mLocalItem.getId())) {
            mLocalItem.setState(DataTypes.Transport_State.generating.name());
            DownloadQueueManager.updateItem(mContext, mLocalItem);
            // The inherited call() polls for the representation and then runs the download through
            // onGenerateSuccess; its result is returned unchanged.
            return super.call();
        } else {
            while (DownloadQueueManager.isOfflining(mLocalItem.getId()) && !canceled) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt marks a fault and ends the task.
                    mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
                    DownloadQueueManager.updateItem(mContext, mLocalItem);
                    return RESULT_ERROR;
                }
            }
            // The outcome is read from whether the offline copy exists; this branch returns
            // RESULT_OK even when it marks a fault.
            String cachePath = FileUtils.getItemOfflinePath(mContext, mLocalItem);
            if (cachePath == null || !new File(cachePath).exists()) {
                mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
                DownloadQueueManager.updateItem(mContext, mLocalItem);
            } else {
                AppDebug.d(TAG, "===================================>>>>>>>>>> copy file" + cachePath);
                mLocalItem.setState(DataTypes.Transport_State.download_success.name());
                DownloadQueueManager.updateItem(mContext, mLocalItem);
            }
        }
        return RESULT_OK;
    }

    @Override
    protected boolean checkCanceled() {
        // Extends the inherited polling stop with a null item and a cancellation recorded in the
        // queue manager for this id.
        return super.checkCanceled() || mLocalItem == null || DownloadQueueManager.hasCanceled(mLocalItem.getId());
    }

    @Override
    public LocalcontentItem getLocalItem() {
        return mLocalItem;
    }
}
