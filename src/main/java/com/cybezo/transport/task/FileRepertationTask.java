/*
 * Polls the server until an item's representation (a PDF, or image_1024 for pictures) is
 * generated, then hands off to a subclass to download it. A cached copy skips polling; otherwise
 * call() asks once a second until a final status, a network error, cancellation or the attempt cap
 * ends the loop. A generated status leads to onGenerateSuccess and anything else to
 * onGenerateFaule. The flags canceled and hasRepertationed are shared by call(), cancel() and the
 * error callback.
 */
package com.cybezo.transport.task;

import android.content.Context;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.model.DataTypes;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.utils.FileUtils;

/**
 * <p/>
 * File一些预览的文件等的下载（如缩略图，预览图）
 */
public abstract class FileRepertationTask extends BaseTransportTask {
    protected LocalcontentItem mLocalItem;

    public FileRepertationTask(Context mContext, LocalcontentItem localItem) {
        super(mContext);
        mLocalItem = localItem;
        // Every task starts as download_ready, overwriting whatever state the item arrived with.
        mLocalItem.setState(DataTypes.Transport_State.download_ready.name());
    }

    @Override
    public String getThreadKey() {
        return String.valueOf(mLocalItem.getId());
    }

    @Override
    public boolean cancel() {
        // Setting both flags ends the polling loop at its next check; the download tool exists,
        // and is cancelled, only after onGenerateSuccess has created it.
        canceled = true;
        hasRepertationed = true;
        if (mDownloadTools != null) {
            mDownloadTools.cancel();
        }
        return true;
    }

    protected DataTypes.Representation representation = null;
    protected boolean hasRepertationed;
    protected boolean canceled = false;
    /**
     * Static, so one cap holds for every task. The check runs before the increment, so the loop
     * ends after the iteration where repeat_time reaches 361, i.e. 362 requests, roughly six
     * minutes with the 1 s sleeps.
     */
    protected static int MAX_REPEAT_TIME = 360;
    protected int repeat_time = 0;

    protected DownloadFileTool mDownloadTools;

    /**
     * A non-null cache path from FileUtils counts as already generated, and call() then skips
     * polling.
     */
    protected boolean hasGenerated() {
        String item = FileUtils.getItemCache(mContext, mLocalItem);
        return item != null;
    }

    protected boolean checkCanceled() {
        return canceled;
    }

    @Override
    public String call() throws Exception {
        String kind = "pdf";
        if (FileUtils.isPictureItem(mLocalItem)) {
            kind = "image_1024";
        }
        mLocalItem.setKind(kind);
        if (!hasGenerated()) {
            while (!hasRepertationed && !checkCanceled()) {
                if (repeat_time > MAX_REPEAT_TIME) {
                    hasRepertationed = true;
                    repeat_time = 0;
                }
                repeat_time++;
                mLocalItem.setState(DataTypes.Repertation_Status.generating.name());
                DownloadQueueManager.updateItem(mContext, mLocalItem);
                getRepertation(kind);
                // A null answer ends the task with RESULT_ERROR at once; this path itself does not
                // call onGenerateFaule, only the error callback does if it fired.
                if (representation == null) {
                    representation = new DataTypes.Representation();
                    representation.status = DataTypes.Repertation_Status.generating_failed.name();
                    hasRepertationed = true;
                    return RESULT_ERROR;
                } else if (DataTypes.Repertation_Status.file_not_in_final_storage.name().equals(representation.status) || DataTypes.Repertation_Status.generating_failed.name().equals(representation.status)) {
                    hasRepertationed = true;
                } else if (DataTypes.Repertation_Status.generated.name().equals(representation.status)) {
                    hasRepertationed = true;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    onGenerateFaule(e);
                    return RESULT_ERROR;
                }
            }

            if (hasRepertationed && representation != null && DataTypes.Repertation_Status.generated.name().equals(representation.status)) {
                onGenerateSuccess();
            } else {
                // Reached alike on failed statuses, cancellation and the attempt cap.
                onGenerateFaule(new Exception("know"));
                return RESULT_ERROR;
            }
        } else {
            onGenerateSuccess();
        }
        return RESULT_OK;
    }

    protected void onGenerateTimeOut() {
        AppDebug.d("FileRepertationTask", " ====================================>>>>>>>>>> 生成预览超市");
    }

    protected abstract void onGenerateFaule(Exception e);

    protected abstract void onGenerateSuccess();

    protected void getRepertation(String kind) {
        // The error callback reports the fault and sets the stop flag, so call() leaves the loop
        // after this iteration.
        representation = NetworkManager.getInstance(mContext).representationfile(mLocalItem.getId(), mLocalItem.getFile_version_key(), kind, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException e) {
                onGenerateFaule(e);
                hasRepertationed = true;
                return true;
            }
        });
    }

    protected void cancelOfflineLocal() {
        // Cancels the task first, then removes the library record and deletes the file at the
        // cache path that doFileDownload writes to.
        cancel();
        LibraryService.getInstance(mContext).removeOfflineItemByID(mLocalItem.getId());
        FileUtils.deleteFile(FileUtils.getLocalFileCacheDir(mContext, mLocalItem.getId()) + "/" + FileUtils.getLocalFileName(mLocalItem));
    }

    protected void cancelViewerLocal() {
        // Deletes the viewer-directory copy and drops the item from the queue; unlike
        // cancelOfflineLocal it does not cancel the task.
        FileUtils.deleteFile(FileUtils.getFileViewerDir(mContext, mLocalItem.getId()) + "/" + FileUtils.getLocalFileName(mLocalItem));
        DownloadQueueManager.remove(mLocalItem);
    }

    protected abstract void doFileDownload();
}
