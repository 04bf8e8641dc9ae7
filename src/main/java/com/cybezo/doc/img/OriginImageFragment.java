/*
 * Shows the original version of a file, passed as a FileVersion in the activity intent extra
 * "FileOriginVersion". loadImageItem uses a cached file when one exists. Otherwise it shows
 * progress and starts GeneralViewerFile, a thread that polls the server for the version's
 * "image_1024" representation until it is generated or fails. On success getImageBitmap runs on
 * the UI thread. getRepertationItemFile runs GetOriginImageFile, whose background step
 * downloadContentItem copies or downloads the image into the viewer directory and passes the path
 * to loadSuccess. onDestroy sets the thread's stop flag.
 */
package com.cybezo.doc.img;

import android.os.Bundle;
import android.view.View;

import com.cybezo.doc.ImagePageFragment;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;

public class OriginImageFragment extends ImagePageFragment {
    protected DataTypes.FileVersion fileVersion;
    private GeneralViewerFile mGeneralViewerFile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the intent carries no such extra.
        fileVersion = (DataTypes.FileVersion) getActivity().getIntent().getSerializableExtra("FileOriginVersion");
    }

    @Override
    protected void loadImageItem() {
        if (fileVersion == null) {
            // The extra is read again here if onCreate left the field null.
            fileVersion = (DataTypes.FileVersion) getActivity().getIntent().getSerializableExtra("FileOriginVersion");

        }
        String cachePath = FileUtils.getItemCache(getActivity(), fileVersion.convertItem());
        // A null cache path means nothing is cached, so progress starts at 0 and the server is
        // asked for the representation.
        if (cachePath == null) {
            loadProgress.setVisibility(View.VISIBLE);
            loadProgress.setProgress(0);
            loadRepertationInfo(fileVersion.convertItem());
        } else {
            loadSuccess(cachePath);
        }
    }

    @Override
    protected void loadRepertationInfo(Item curItem) {
        // The curItem argument is not used here; polling starts only when the base class has a
        // current mItem.
        if (mItem != null) {
            mGeneralViewerFile = new GeneralViewerFile();
            mGeneralViewerFile.start();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag ends the polling loop after its current pass. The thread is not
        // interrupted, so a request already in flight still completes.
        if (mGeneralViewerFile != null)
            mGeneralViewerFile.hasRepertationed = true;
    }

    /**
     * Polls the server for the image_1024 representation every 500 ms. It stops once the status is
     * generated, the response is null, the file is not in final storage, generation failed, or the
     * fragment is destroyed.
     */
    class GeneralViewerFile extends Thread {
        /**
         * The field is volatile so that the write made by onDestroy on the main thread is seen by
         * the polling thread.
         */
        volatile boolean hasRepertationed = false;

        @Override
        public void run() {
            String kind = "image_1024";
            LocalcontentItem item = new LocalcontentItem(fileVersion.convertItem());
            item.setKind(kind);
            while (!hasRepertationed) {
                // The exception callback returns true for every NetworkException, and a null
                // result is then handled below as a failure.
                DataTypes.Representation mRepertation = NetworkManager.getInstance(getActivity()).representationOriginFile(
                        fileVersion.id
                        , kind, new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        return true;
                    }
                });
                // A null response counts as failed generation: polling stops and the fault is
                // reported.
                if (mRepertation == null) {
                    mRepertation = new DataTypes.Representation();
                    mRepertation.status = DataTypes.Repertation_Status.generating_failed.name();
                    hasRepertationed = true;
                    onGenerationFault();
                } else if (DataTypes.Repertation_Status.file_not_in_final_storage.name().equals(mRepertation.status)
                        || DataTypes.Repertation_Status.generating_failed.name().equals(mRepertation.status)) {
                    hasRepertationed = true;
                    onGenerationFault();
                } else if (DataTypes.Repertation_Status.generated.name().equals(mRepertation.status)) {
                    hasRepertationed = true;
                    // The flag is set before this check, so polling ends even when no activity is
                    // left to show the image.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getImageBitmap();
                            }
                        });
                    }
                }
                // For any other status, progress is reported and the thread waits 500 ms before
                // the next request.
                if (!hasRepertationed) {
                    try {
                        onGenerating();
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the loop continues while the flag is
                        // false.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void getRepertationItemFile() {
        // A new task is built on every call.
        mGetOriginFile = new GetOriginImageFile();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", mItem);
        // When no representation info is held, a generated jpg at image_1024 is assumed.
        if (mRepertation == null) {
            mRepertation = new DataTypes.Representation();
            mRepertation.format = "image_1024";
            mRepertation.status = DataTypes.Repertation_Status.generated.name();
            mRepertation.category = "jpg";
        }
        bundle.putSerializable("/file/representation_info", mRepertation);
        mGetOriginFile.start(bundle);
    }

    private GetOriginImageFile mGetOriginFile;

    @Override
    protected String getFragmentTag() {
        // Calling toString on a string literal returns the same string.
        return "ViewerOriginImage".toString();
    }

    class GetOriginImageFile extends BackgroundTask {

        public GetOriginImageFile() {
            super((BaseActivity) OriginImageFragment.this.getActivity());
        }

        @Override
        protected Object doInBackground(Bundle params) {
            // The item comes from the bundle key "ItemInfo", which getRepertationItemFile fills
            // with mItem.
            final Item item = (Item) params.getSerializable("ItemInfo");
            return downloadContentItem(item);
        }

        @Override
        protected void onPostExecute(Object o) {
            // A null path means the copy or download failed, so loadSuccess is not called.
            if (o != null) {
                loadSuccess((String) o);
            }
        }
    }

    /**
     * Runs on the background thread. The passed item is changed to carry fileVersion's file_id and
     * version key. The method returns the image path inside that id's viewer directory, or null on
     * failure.
     */
    public String downloadContentItem(Item item) {
        item.setId(fileVersion.file_id);
        String localCachePath = FileUtils.getFileViewerDir(getActivity(), item.getId());
        item.setFile_version_key(fileVersion.file_version_key);
        // A cached copy stored elsewhere is copied into the viewer directory under its local file
        // name. When the cache path already equals that target, no copy is made.
        if (FileUtils.isItemCached(getActivity(), item)) {
            try {
                String cache = FileUtils.getItemCache(getActivity(), item);
                localCachePath = localCachePath + "/" + FileUtils.getLocalFileName(item);
                if (!cache.equals(localCachePath))
                    FileUtils.copyFile(cache, localCachePath);
            } catch (Exception e) {
                // Any failure while copying makes the method return null.
                localCachePath = null;
            }
        } else {
            try {
                //发出下载任务
                final String kind = "image_1024";

                // Only progress updates are forwarded. Cancel and fault do nothing here, so
                // failure is seen only through the returned path or the exception handler below.
                DownloadFileTool mDownloadTools = new DownloadFileTool(new DownloadFileTool.OnDownloadUpdateListener() {

                    @Override
                    public void onUpdate(long totalLength, long currentLength) {
                        onImageProgressUpdate(totalLength, currentLength);

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFault() {

                    }
                });

                // The URL joins the server address with the version id, the version key and the
                // kind. The file is named from the converted version item, and the value that
                // downloadFile returns becomes the result.
                localCachePath = mDownloadTools.downloadFile(SettingProvider.getCurrentService(getActivity()).getServerAddr()
                        + "/file/representation_download?file_version_id=" + fileVersion.id
                        + "&file_version_key=" + fileVersion.file_version_key + "&kind=" + kind
                        , localCachePath
                        , FileUtils.getLocalFileName(fileVersion.convertItem()));

            } catch (Exception e) {
                e.printStackTrace();
                localCachePath = null;
            }
        }
        return localCachePath;
    }


}
