/*
 * Callbacks keyed by file id that report each stage of a preview load to the caller: polling the
 * server for a representation, download start, progress and failure, the representation's final
 * state, and the ready preview parameters.
 */
package com.cybezo.fileload.listener;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.model.DataTypes;

public interface OnPreviewDownloadUpdateListener {
    /**
     * polling_times is the zero-based count of the poll being reported, increasing by one on each
     * call for the same task.
     */
    void onRepresentationPolling(long fildId ,int polling_times,DataTypes.Representation representation);
    void onDownloadFailed(long fildId ,Exception e);
    void onDownloadProgress(long fildId ,long received,long total);
    void onPreviewReady(long fildId , PreviewParams params);
    void onDownloadStarted(long fildId);
    void onRepresentationReady(long fildId ,DataTypes.Representation representation);
    /**
     * 一旦生成了预览文件，立即回调
     * 但是真正字节流下载完成，可能还需要一段时间
     * @param fildId 文件ID
     */
    void onRepresentationGenerated(long fildId ,DataTypes.Representation representation);
}
