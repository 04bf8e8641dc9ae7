/*
 * Binds one LocalcontentItem's transfer state to a reusable list row. The constructor looks up the
 * shared child views once. Each subclass implements updateItem, which stores the item in
 * mLocalItem and sets the row's look for its state, using the helpers here for the icon, the
 * size-and-age line and the success or fault dimming. restoreTransportState re-reads an item from
 * the upload or download queue and passes it to updateItem, falling back to the held item when the
 * queue no longer has it.
 */
package com.cybezo.tran.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.model.DataTypes.FileTypes;
import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.transport.upload.UploadQueueManager;
import com.cybezo.ui.holder.BaseViewHolder;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.Utils;

import java.io.File;

public abstract class BaseTransportStateHolder extends BaseViewHolder {
    protected View cancelButton = null;// 取消按钮
    protected View layout_Frame_tran = null;// 状态栏

    protected ProgressBar mProgress; //下载进度条,非调用时不开启
    protected TextView mTextState; //状态
    protected ImageView mThumber; // 缩略图
    protected TextView mItemName;
    protected TextView mItemDesc;// 文件item 描述
    protected View layout_info;
    public static final String TAG = "BaseTransportStateHolder";

    /**
     * Null until a subclass's updateItem stores an item, so getItemPath and the cancel-button
     * wrappers need updateItem to have run first.
     */
    public LocalcontentItem mLocalItem;

    public BaseTransportStateHolder(Context context, View convertView) {
        super(context, convertView);
        // 定义更新item 要用到的View
        cancelButton = convertView.findViewById(R.id.cancelButton);
        // A lookup yields null when the inflated layout lacks that id; most callers null-check,
        // but updateStatusText and the subclasses' updateItem write mItemName and mItemDesc
        // directly, so row layouts need those two ids.
        layout_Frame_tran = convertView.findViewById(R.id.layout_Frame_tran);
        mProgress = (ProgressBar) convertView.findViewById(R.id.progressBar);
        mTextState = (TextView) convertView.findViewById(R.id.textState);
        mThumber = (ImageView) convertView.findViewById(R.id.thumber);
        mItemName = (TextView) convertView.findViewById(R.id.itemName);
        mItemDesc = (TextView) convertView.findViewById(R.id.itemDesc);
        layout_info = convertView.findViewById(R.id.layout_info);
    }

    @Override
    public void setupView(Bundle savedInstanceState) {

    }

    /**
     * 状态恢复
     */
    public void restoreTransportState(Long categoryId, String absolutePath) {
        // A path still in the upload queue is redrawn from the queue's item; a missing one is
        // treated as finished and the held item is marked upload_success, and with no held item
        // nothing changes.
        LocalcontentItem localItem = UploadQueueManager.getUploadItemByPath(categoryId, absolutePath);
        if (localItem == null) {
            if (mLocalItem != null) {
                mLocalItem.setState(Transport_State.upload_success.name());
                updateItem(mLocalItem);
            }
        } else {
            updateItem(localItem);
        }
    }

    /**
     * 状态恢复
     */
    public void restoreTransportState(long id) {
        // Same fallback as the path overload, but looked up by id in the download queue; a missing
        // item is also marked upload_success before the redraw.
        LocalcontentItem localItem = DownloadQueueManager.getOfflineItemById(id);
        if (localItem == null) {
            if (mLocalItem != null) {
                mLocalItem.setState(Transport_State.upload_success.name());
                updateItem(mLocalItem);
            }
        } else {
            updateItem(localItem);
        }
    }

    public abstract void updateItem(LocalcontentItem localcontentItem);

    /**
     * 更新item 的小图标
     */
    public void updateIcons(LocalcontentItem item) {
        AppDebug.d(TAG, " ====================================>>>>> upload icon " + item.getFile_version_key());
        if (mThumber != null) {
            // The type icon is set first, so a reused row never keeps the previous item's picture
            // while a load is pending, and it stays if anything below throws.
            int resID = FileIconUtils.getFileTypeIcon(FileIconUtils.getFileTypes(item.getName()));
            mThumber.setImageResource(resID);
            try {
                String file_version_key = item.getFile_version_key();
                FileTypes fileTypes = FileIconUtils.getFileTypes(item);
                // The server thumbnail is used only when the version key is non-empty and a small
                // thumbnail has been generated; otherwise an existing local jpeg, jpg or bmp file
                // is loaded from disk, and every other case keeps the type icon.
                if (file_version_key != null && !"".equals(file_version_key) && item.getSmall_thumbnail_generated()) {
                    ImageLoaderHelper.getInstance(mContext).loadFileItemThumber(mThumber, file_version_key, item.getId(), resID);
                } else if (item.getPath() != null && new File(item.getPath()).exists()) {
                    if (fileTypes == FileTypes.jpeg || fileTypes == FileTypes.jpg || fileTypes == FileTypes.bmp) {
                        ImageLoaderHelper.getInstance(mContext).loadFormDisk(mThumber, item.getPath());
                    } else {
                        mThumber.setImageResource(resID);
                    }
                } else {
                    mThumber.setImageResource(resID);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateStatusText(LocalcontentItem item) {
        // Creation time wins over modification time; with neither set, only the formatted size is
        // shown.
        if (item.getCreated_at() != null) {
            mItemDesc.setText(FileUtils.formetFileSize(item.getSize()) + ", " + Utils.getInterval(item.getCreated_at()));
        } else if (item.getModified_at() != null) {
            mItemDesc.setText(FileUtils.formetFileSize(item.getSize()) + " , " + Utils.getInterval(item.getModified_at()));
        } else {
            mItemDesc.setText(FileUtils.formetFileSize(item.getSize()));
        }
    }

    /**
     * Attaches the listener directly; both subclasses override this with a state-aware wrapper.
     */
    public void setOnCancelClickListener(View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        }
    }

    /**
     * 传输成功后更新界面
     */
    protected void onTransportSuccess() {
        // Undoes the 0.3 dimming used for waiting and failed rows, hides cancel, and rewrites the
        // description from the held item.
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(1.0f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        if (mLocalItem != null) {
            updateStatusText(mLocalItem);
        }
    }

    protected void onTransportFault() {
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(0.3f);
        }
    }

    /**
     * Throws a NullPointerException if updateItem has not yet set mLocalItem.
     */
    public String getItemPath() {
        return mLocalItem.getPath();
    }
}
