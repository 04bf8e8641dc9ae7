/*
 * Background task that fetches a file's preview. It serves a local copy when the requested kind is
 * cached and the request is not a review; otherwise it polls the server for the representation
 * until it is generated, ends in a non-final state, fails or times out. A generated audio or video
 * preview is handed to the listener as a URI to play, and other kinds are downloaded into the
 * cache. requestRepresentation, downloadFile and the cache location methods are the hooks that
 * subclasses override to change the endpoint or the storage location. The stop listener is told
 * when the work ends or the task is cancelled.
 */
package com.cybezo.fileload.task;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.filecache.CybezoFileCache;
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

public class FilePreviewLoadTask extends BaseFileLoadTask {
    LoadPreviewRequest request;
    /**
     * finished ends polling after a terminal status or cancel; failed is set from the network
     * error callback during requestRepresentation, so it must be checked right after each request.
     */
    boolean finished = false;
    boolean failed = false;
    Context context;

    long fileId;
    String fileVersionKey;
    DataTypes.Representation representation;

    public FilePreviewLoadTask(Context context, LoadPreviewRequest request, OnPreviewTaskStoped stopListener, OnPreviewDownloadUpdateListener downloadListener) {
        super(stopListener, downloadListener);
        this.context = context;
        this.request = request;
        this.fileId = request.getItemId();
        this.fileVersionKey = request.getFileVersionKey();
    }

    /**
     * 获取需要预览的文件，如果使用原始文件模式时，该方法需要重写
     *
     * @param itemId         项目ID
     * @param fileVersionKey 项目版本Key
     * @param kind_str       需要文件的类型
     * @return 服务器返回的 representation
     */
    protected DataTypes.Representation requestRepresentation(long itemId, String fileVersionKey, String kind_str) {

        // On a network error the callback reports the failure and sets failed; the returned
        // representation is then not read by doInBackground.
        return NetworkManager.getInstance(context).representationfile(itemId,
                fileVersionKey,
                kind_str, new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        downloadListener.onDownloadFailed(fileId, e);
                        failed = true;
                        return true;
                    }
                }
        );

    }

    @Override
    protected Object doInBackground(Bundle data) {
        // Review requests always go to the server even when a cached copy exists; for a cached
        // preview, deliverPreview runs with representation still null.
        if (isCachedLocally(request.kind) && !request.review) {
            deliverPreview();
        } else {
            //没有下载到本地的情况下需要到服务器请求
            int polling_times = 0;
            while (!finished && !failed && !isCancelled()) {

                // The returned representation is kept in the field so that deliverPreview,
                // getCacheFilePath and getMediaUri can read it later.
                representation = requestRepresentation(fileId, request.getFileVersionKey(), request.kind.name());
                if (!failed) {
                    // These two statuses are terminal but produce no preview, so the listener only
                    // receives the representation.
                    if (DataTypes.Repertation_Status.file_not_in_final_storage.name().equals(representation.status) || DataTypes.Repertation_Status.generating_failed.name().equals(representation.status)) {
                        //文件没有传到最终存储 或者 预览生成失败 时，直接通知 representation 的状态
                        notifyRepresentationReady();
                        finished = true;
                    } else if (DataTypes.Repertation_Status.generated.name().equals(representation.status)) {
                        deliverPreview();
                        finished = true;
                    } else {

                        // polling_times goes 0..30 across 31 reported polls; on the 32nd
                        // non-terminal reply its value is 31, so the load fails with the long-wait
                        // error.
                        if (polling_times > 30) {
                            downloadListener.onDownloadFailed(fileId, new NetworkException(NetworkException.NetExcep.repretation_need_long_times));
                            failed = true;
                        } else {
                            downloadListener.onRepresentationPolling(fileId,polling_times++,representation);
                            // A waiting media status leaves the loop without setting finished or
                            // failed; the task still returns and reports that it stopped.
                            if (representation.media_status != null && representation.media_status.equals(DataTypes.Representation_Media_Sattus.waiting.name())) {
                                break;
                            }
                            // Audio and video are re-polled every 30 seconds, other kinds every 2
                            // seconds; an interrupt only cuts the wait short and polling
                            // continues.
                            try {
                                if (request.kind.equals(DataTypes.Representation_Kind.video) || request.kind.equals(DataTypes.Representation_Kind.audio)) {
                                    Thread.sleep(1000 * 30);
                                } else {
                                    Thread.sleep(1000 * 2);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public String getTaskKey() {
        // The request's cache key identifies this task to the stop listener.
        return request.getCacheKey();
    }

    /**
     * Builds the representation download URL from the current server address, the file id, the
     * kind and the version key, then starts the download into dir/filename; the returned path is
     * the expected destination, built the same way.
     */
    protected String downloadFile(String dir, String filename) {
        downloadTools = new CybezoItemDownloadTools(context, fileId, fileVersionKey, downloadListener);
        String path = SettingProvider.getCurrentService(context).getServerAddr() + "/file/representation_download/" + fileId + "?kind=" + request.kind + "&file_version_key=" + fileVersionKey;

        downloadTools.download(path, dir, filename);
        String filePath = String.format("%s/%s", dir, filename);
        return filePath;
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyStopped();
    }

    protected boolean isCachedLocally(DataTypes.Representation_Kind kind) {
        // Large 2048 images are looked up in their own cache; every other kind counts as cached
        // only when a copy exists in, or can be copied into, the secondary cache.
        if (kind.equals(DataTypes.Representation_Kind.image_2048)) {
            return CybezoFileCache.hasLargeImageCache(request.item, true);
        } else {
            if (CybezoFileCache.getSecondaryCachedPath(request.item) == null) {
                //不在该缓存目录时，从另一缓存目录复制一份，复制失败则视为未缓存
                String cachePath = CybezoFileCache.getPrimaryCachedPath(request.item);
                if (cachePath != null) {
                    // The copy keeps the primary file's name inside the secondary cache directory;
                    // any exception while copying makes the method report not cached.
                    String destPath = CybezoFileCache.getSecondaryCacheDir() + "/" + SystemHelper.getFileName(cachePath);
                    try {
                        SystemHelper.copyFile(cachePath, destPath);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void cancel() {
        // Setting finished as well as the cancelled flag stops the polling loop at its next check,
        // after the current request or sleep returns.
        setCancelled(true);
        finished = true;
        if (downloadTools != null) {
            downloadTools.cancel();
        }
        //删除下载文件
        String dest = CybezoFileCache.getPrimaryCachedPath(request.item);
        if (dest != null) {
            SystemHelper.deleteFile(dest);
        }
        notifyStopped();
    }

    protected String getCacheDir() {
        return CybezoFileCache.getPrimaryCacheDir();
    }

    protected String getCacheFilePath() {
        // With no server reply, as on the cached path, the has_2048 flag in the name comes from
        // whether a cached preview exists.
        return representation != null ?
                CybezoFileCache.buildCacheFileName(fileId, fileVersionKey, request.kind, representation.has_2048) :
                CybezoFileCache.buildCacheFileName(fileId, fileVersionKey, request.kind, CybezoFileCache.hasCachedPreview(request.item));
    }

    /**
     * 预览数据已经生成，通知监听者；
     * 音视频直接使用下载地址预览，其他文件下载到本地。
     */
    protected void deliverPreview() {
        downloadListener.onRepresentationGenerated(fileId,representation);
        // Audio and video play from download_url, or from the local copy when no request was made;
        // only other kinds are downloaded.
        if(CybezoFileCache.isAudioItem(request.item)){
            // Audio and video are not downloaded: getMediaUri gives the server download_url, or
            // the local secondary copy when representation is null.
            downloadListener.onPreviewReady(fileId, PreviewParams.create(getMediaUri(), request.getItemName()));
        }else if(CybezoFileCache.isVideoItem(request.item)){
            //只有 reviewFileId 大于0时才生成视频封面地址
            Uri poster = request.reviewFileId > 0 ? Uri.parse(ImageLoaderHelper.getInstance(context).buildThumbnailUrl(request.getFileVersionKey(), request.getItemId(), request.reviewFileId, ImageLoaderHelper.IMAGE_KIND.image_video_720.name())) : null;
            downloadListener.onPreviewReady(fileId, PreviewParams.create(getMediaUri(), request.getItemName(), poster));
        }else{
            // All other kinds are downloaded; the readiness callback is left to the download
            // helper created in downloadFile.
            downloadFile(getCacheDir(), getCacheFilePath());
        }
    }

    /**
     * 通知监听者 representation 的状态（文件未进入最终存储或预览生成失败）
     */
    protected void notifyRepresentationReady() {
        downloadListener.onRepresentationReady(fileId,representation);
    }

    /**
     * Falls back to the secondary cache path, which isCachedLocally checked or filled before
     * deliverPreview ran without a representation.
     */
    private Uri getMediaUri() {
        if (representation != null) {
            return Uri.parse(representation.download_url);
        }
        return Uri.fromFile(new File(CybezoFileCache.getSecondaryCachedPath(request.item)));
    }
}
