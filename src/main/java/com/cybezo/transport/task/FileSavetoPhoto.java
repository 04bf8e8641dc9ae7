/*
 * Saves an item's picture into the app's photo directory and registers it with the gallery,
 * reporting through an optional listener. call() copies from the preview cache if present, else
 * from the offline copy. Only when neither exists does it run the inherited representation
 * polling, whose success starts a download that is then copied the same way.
 */
package com.cybezo.transport.task;

import android.content.Context;

import com.cybezo.baseutils.SystemHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;

import java.io.File;

public class FileSavetoPhoto extends FileRepertationTask {

    /**
     * Wraps the Item in a new LocalcontentItem, which the parent constructor marks download_ready.
     */
    public FileSavetoPhoto(Context context, Item item) {
        super(context, new LocalcontentItem(item));
    }

    /**
     * May stay null; every callback checks it before use.
     */
    private OnSaveToPictureListener mSaveListener;

    public void setOnSaveToPictureListener(OnSaveToPictureListener saveListener) {
        mSaveListener = saveListener;
    }


    @Override
    protected void onGenerateFaule(Exception e) {
        mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
        if (mSaveListener != null) {
            mSaveListener.onFault(getLocalItem(), e);
        }
    }

    @Override
    protected void onGenerateSuccess() {
        // Progress only sets the state; cancel and fault remove the local copy, which also cancels
        // this task, and mark the item failed.
        mDownloadTools = new DownloadFileTool(new DownloadFileTool.OnDownloadUpdateListener() {
            @Override
            public void onUpdate(long totalSize, long currentSize) {
                mLocalItem.setState(DataTypes.Transport_State.downloading.name());
            }

            @Override
            public void onCancel() {
                cancelOfflineLocal();
                mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
            }

            @Override
            public void onFault() {
                cancelOfflineLocal();
                mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
            }
        });
        doFileDownload();
    }

    @Override
    protected void doFileDownload() {
        try {
            // Uses the same cache directory and name as cancelOfflineLocal, so a cancel or fault
            // removes exactly this file.
            String fileName = FileUtils.getLocalFileCacheDir(mContext, mLocalItem.getId());
            String filePath = FileUtils.getLocalFileName(mLocalItem);
            mLocalItem.setPath(fileName + "/" + filePath);
            DataTypes.ServerAddr serverAddr = SettingProvider.getCurrentService(mContext);
            String url = serverAddr.getServerAddr() + "/file/representation_download/"
                    + mLocalItem.getId() + "?kind=" + mLocalItem.getKind() + "&file_version_key=" + mLocalItem.getFile_version_key();
            mDownloadTools.downloadFile(url, fileName, filePath);
            // a failed or canceled download leaves no file; savePictureToPhoto reports the success
            if (!FileUtils.isExists(mLocalItem.getPath())) {
                throw new Exception("下载失败");
            }
            mLocalItem.setState(DataTypes.Transport_State.download_success.name());
            savePictureToPhoto(mLocalItem.getPath());
        } catch (Exception e) {
            mLocalItem.setState(DataTypes.Transport_State.download_fault.name());
            if (mSaveListener != null) {
                mSaveListener.onFault(getLocalItem(), e);
            }
        }
    }


    @Override
    public String call() throws Exception {
        // An existing preview cache wins, then the offline copy; the network is used only when
        // neither file exists.
        String cachePath = FileUtils.getItemCache(mContext, getLocalItem());
        if (cachePath != null && new File(cachePath).exists()) {
            savePictureToPhoto(cachePath);
        } else {
            String offlinecachePath = FileUtils.getItemOfflinePath(mContext, getLocalItem());
            if (offlinecachePath != null && new File(offlinecachePath).exists()) {
                savePictureToPhoto(offlinecachePath);
            } else {
                return super.call();
            }

        }
        return RESULT_OK;
    }

    /**
     * The target name is chosen to avoid existing files; any copy or gallery-insert error goes to
     * the listener's onFault instead of propagating.
     */
    public void savePictureToPhoto(String cachePath) {
        try {
            String fileName = getSavedFileName(mLocalItem.getName(), 0);
            FileUtils.copyFile(cachePath, fileName);
            SystemHelper.insertToPhoto(mContext, fileName);
            if (mSaveListener != null) {
                mSaveListener.onSuccess(getLocalItem());
            }
        } catch (Exception e) {
            if (mSaveListener != null) {
                mSaveListener.onFault(getLocalItem(), e);
            }
        }
    }

    protected String getSavedFileName(String fileName, int ite) {
        // Tries the base name, then appends (1), (2) and so on, recursing once per taken name:
        // with B.jpg and B(1).jpg present, a call with ite 0 returns .../B(2).jpg. The extension
        // is always .jpg.
        StringBuilder builder = new StringBuilder(FileUtils.getFileName(fileName));
        if (ite != 0) {
            builder.append("(").append(ite).append(")");
        }
        String childName = FileUtils.getCybezoPhotoDir(mContext) + "/" + builder.toString() + ".jpg";
        if (FileUtils.isExists(childName)) {
            childName = getSavedFileName(fileName, ite + 1);
        }
        return childName;
    }

    @Override
    public LocalcontentItem getLocalItem() {
        return mLocalItem;
    }

    /**
     * Both callbacks receive this task's LocalcontentItem; onFault also gets the exception from
     * the network, the download, the copy or the gallery insert.
     */
    public interface OnSaveToPictureListener {
        void onSuccess(LocalcontentItem item);

        void onFault(LocalcontentItem item, Exception e);
    }
}
