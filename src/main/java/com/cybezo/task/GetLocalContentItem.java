/*
 * Downloads the preview representation of a file into the directory given to the constructor and
 * returns it as a LocalcontentItem. doInBackground reads the Representation and Item from its
 * arguments and picks the kind: "image_1024" for pictures, otherwise "pdf". It then calls
 * DownloadFileTool, whose listener forwards progress to onProgressUpdate and records a cancel or
 * fault in mCanceled or mFailed, calling showFault on a fault. onStart, onProgressUpdate,
 * onSuccess and showFault are empty hooks for subclasses. cancel can only reach a download once
 * doInBackground has created mDownloadTools.
 */
package com.cybezo.task;

import android.os.Bundle;

import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;

/**
 * 下载文件的预览内容并返回本地内容项
 */
public abstract class GetLocalContentItem extends BackgroundTask {
    /**
     * Set by the download listener when the download is cancelled, and reset to false at the start
     * of each doInBackground.
     */
    protected boolean mCanceled;
    private boolean mFailed;
    /**
     * Created anew in each doInBackground; while it is null, cancel does nothing.
     */
    protected DownloadFileTool mDownloadTools;

    /**
     * Directory the file is saved in; the file name comes from FileUtils.getLocalFileName.
     */
    protected String path;

    protected BaseActivity mActivity;

    public GetLocalContentItem(BaseActivity activity,String path) {
        super(activity);
        mActivity=activity;
        this.path=path;
    }

    /**
     * Hosted by the fragment, so the tasks of several fragments of one activity run side by side.
     */
    public GetLocalContentItem(BaseFragment fragment,String path) {
        super(fragment);
        mActivity=(BaseActivity) fragment.getActivity();
        this.path=path;
    }

    public void onStart() {
    }
    public void cancel(){
        if(mDownloadTools!=null){
            mDownloadTools.cancel();
        }
    }

    public void onProgressUpdate(long totalDownloaded,long fileSize){

    }

    public void onSuccess() {

    }
    public void showFault(){

    }
    @Override
    protected Object doInBackground(Bundle args) {
        // Both argument entries are required, since representation.format is read without a null
        // check.
        DataTypes.Representation representation= (DataTypes.Representation)args.getSerializable("/file/representation_info");
        Item item=(Item) args.getSerializable("ItemInfo");
        LocalcontentItem mItem=new LocalcontentItem(item);
        mCanceled=false;
        mFailed=false;
        mItem.setFormat(representation.format);
        String kind="pdf";
        if(FileUtils.isPictureItem(mItem)) {
            kind="image_1024";
        }
        // A provisional path, replaced below by whatever downloadFile returns.
        mItem.setPath(path+"/"+FileUtils.getLocalFileName(item));
        mItem.setKind(kind);
        mDownloadTools=new DownloadFileTool(new DownloadFileTool.OnDownloadUpdateListener() {
            @Override
            public void onUpdate(long fileSize, long downloaded) {
                // The listener gives the size first; the order is swapped to fit
                // onProgressUpdate(totalDownloaded, fileSize).
                GetLocalContentItem.this.onProgressUpdate(downloaded,fileSize);
            }

            @Override
            public void onCancel() {
                mCanceled=true;
            }

            @Override
            public void  onFault(){
                mFailed=true;
                GetLocalContentItem.this.showFault();
            }
        });
        String itemPath;
        DataTypes.ServerAddr serverAddr = SettingProvider.getCurrentService(mActivity);
        // With a review_id argument the request URL also carries from_review_id; otherwise the two
        // URLs are the same.
        if(args.containsKey("review_id")){
             itemPath=mDownloadTools.downloadFile(serverAddr.getServerAddr() + "/file/representation_download/" + item.getId()+"?kind="+mItem.getKind()+"&file_version_key="+mItem.getFile_version_key() +"&from_review_id="+args.getLong("review_id"), path, FileUtils.getLocalFileName(item));
        }else{
             itemPath=mDownloadTools.downloadFile(serverAddr.getServerAddr() + "/file/representation_download/" + item.getId()+"?kind="+mItem.getKind()+"&file_version_key="+mItem.getFile_version_key(), path, FileUtils.getLocalFileName(item));
        }
        mItem.setPath(itemPath);
        // onSuccess runs only after downloadFile returns a path without fault or cancel. The item
        // is returned either way: after a fault or cancel its file is gone, which the caller shows
        // as a failure.
        if(!mCanceled&&!mFailed&&itemPath!=null){
            onSuccess();
        }
        return mItem;
    }
}
