/*
 * Opens a PDF rendering of one file version. A GeneralViewerFile thread polls the server until the
 * version's pdf representation is settled, then downloadContentItem copies a cached copy or
 * downloads the file into the viewer directory and reports success or fault. Path, inherited from
 * the base activity, is shared between the download and onBackPressed, which cancels the thread
 * and deletes the partial file. fileVersion is read from the intent before super.onCreate, and the
 * polling and download steps use it.
 */
package com.cybezo.doc;

import android.os.Bundle;
import android.view.View;

import com.cybezo.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;

public class OriginMupdfActivity extends MuPDFActivity {
    protected GeneralViewerFile mGeneralViewerFile;
    protected DataTypes.FileVersion fileVersion;
    protected DownloadFileTool mDownloadTools = null;

    public OriginMupdfActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent must carry extras holding FileOriginVersion.
        fileVersion = (DataTypes.FileVersion) getIntent().getExtras().getSerializable("FileOriginVersion");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Only a running load is cancelled, and only then is the partly written Path deleted; a
        // finished file stays.
        if (mGeneralViewerFile != null && mGeneralViewerFile.isAlive()) {
            mGeneralViewerFile.cancel();
            if (Path != null)
                FileUtils.deleteFile(Path);
        }
        finish();
    }

    @Override
    protected void loadFormNet() {
        // At most one polling thread runs at a time; repeat calls while it is alive are ignored.
        if (mGeneralViewerFile != null && mGeneralViewerFile.isAlive()) {
            return;
        }
        mGeneralViewerFile = new GeneralViewerFile();
        mGeneralViewerFile.start();
    }

    @Override
    protected void initBottomView(Item item, View root) {
        if (root != null) {
            mBottomBar.findViewById(R.id.linButtons).setVisibility(
                    View.GONE);
        }
    }

    @Override
    protected void showBottom() {
        if ( mBottomBar != null)
                    mBottomBar.findViewById(R.id.linButtons).setVisibility(
                            View.GONE);
        super.showBottom();
    }

    public void downloadContentItem(LocalcontentItem item) {
        // Runs on the polling thread, so the blocking copy or download does not hold up the UI
        // thread. savePath uses the item's id before it is replaced with the version's file id and
        // key, which the cache check and local name then use.
        String savePath = FileUtils.getFileViewerDir(this,
                item.getId());
        item.setId(fileVersion.file_id);
        item.setFile_version_key(fileVersion.file_version_key);
        //本地已经存在
        if (FileUtils.isItemCached(this, item)) {
            try {
                // A cached copy is copied into the viewer directory rather than downloaded again.
                Path = savePath + "/" + FileUtils.getLocalFileName(item);
                FileUtils.copyFile(FileUtils
                        .getItemCache(this, item), Path);
            } catch (Exception e) {
                onShowFault();
                return;
            }
        } else {
            try {
                // Requests the pdf representation of this version by its id.
                String downloadUrl = SettingProvider.getCurrentService(this).getServerAddr()
                        + "/file/representation_download?file_version_id="
                        + fileVersion.id + "&kind=" + "pdf";
                // Download progress feeds onPdfProgressUpdate and a failed download reports a
                // fault; the tool is kept so that cancel can stop it.
                mDownloadTools = new DownloadFileTool(new DownloadFileTool.OnDownloadUpdateListener() {

                    @Override
                    public void onUpdate(long totalFinishedSize, long totalfileToalSize) {
                        onPdfProgressUpdate(totalFinishedSize, totalfileToalSize);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFault() {
                        onShowFault();
                    }
                }
                );
                // downloadFile returns the saved path, which becomes both Path and the item's
                // path.
                Path = mDownloadTools
                        .downloadFile(downloadUrl, savePath, FileUtils.getLocalFileName(item));
                item.setPath(Path);
            } catch (Exception e) {
                // Each failure returns before onShowSuccess, so this method never reports both a
                // fault and a success.
                onShowFault();
                return;
            }

        }
        onShowSuccess(item);
    }

    class GeneralViewerFile extends Thread {
        /**
         * Volatile because cancel sets it from the UI thread while run reads it on this thread.
         */
        volatile boolean canceled = false;
        boolean hasRepertationed = false;

        public void cancel() {
            canceled = true;
            if (mDownloadTools != null)
                mDownloadTools.cancel();
        }

        @Override
        public void run() {
            String kind = "pdf";
            LocalcontentItem item = new LocalcontentItem(fileVersion.convertItem());
            item.setKind(kind);
            DataTypes.Representation repertation = null;
            // Polls every 500 ms. It stops when the status is generated, generating_failed or
            // file_not_in_final_storage, when the request returns null, or when cancel is called.
            while (!hasRepertationed && !canceled) {
                repertation = NetworkManager.getInstance(
                        OriginMupdfActivity.this).representationOriginFile(fileVersion.id, kind, new ExceptionHandleCallBack() {

                            @Override
                            public boolean handleException(NetworkException exception) {
                                // Only a not-found error shows a message; returning true marks
                                // every exception as handled.
                                if (NetworkException.NetExcep.resource_not_found.equals(exception.getExceptionType())) {
                                    showResourceNotFound();
                                }
                                return true;
                            }
                        });
                if (repertation == null) {
                    // A null response is turned into generating_failed so the check after the loop
                    // reports a fault.
                    repertation = new DataTypes.Representation();
                    repertation.status = DataTypes.Repertation_Status.generating_failed
                            .name();
                    hasRepertationed = true;
                } else if (DataTypes.Repertation_Status.file_not_in_final_storage.name()
                        .equals(repertation.status)) {
                    hasRepertationed = true;
                } else if (DataTypes.Repertation_Status.generated.name().equals(
                        repertation.status)
                        || DataTypes.Repertation_Status.generating_failed.name().equals(
                        repertation.status)) {
                    hasRepertationed = true;
                }
                try {
                    // The sleep also runs after the final status, so the result is acted on 500 ms
                    // later.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A cancelled run reports nothing; any status other than generated, such as
            // file_not_in_final_storage, ends in onShowFault.
            if (repertation != null && !canceled) {
                item.setFormat(repertation.format);
                if (repertation != null
                        && DataTypes.Repertation_Status.generated.name().equals(
                        repertation.status)) {
                    downloadContentItem(item);
                } else {
                    onShowFault();
                }
            }
        }
    }

}
