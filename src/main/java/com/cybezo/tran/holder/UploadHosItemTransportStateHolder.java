/*
 * Shows an upload row that reuses the parent's upload state handling and then rewrites the
 * description. A failure looks like a finished row and shows the folder path instead of the retry
 * prompt.
 */
package com.cybezo.tran.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.LocalcontentItem;

public class UploadHosItemTransportStateHolder extends UploadTransportStateHolder {


    public UploadHosItemTransportStateHolder(Context context, View convertView) {
        super(context, convertView);
    }

    public static final String TAG = "UploadTransportStateHolder";


    @Override
    public void updateItem(LocalcontentItem item) {
        // The parent has already stored the item in mLocalItem, so the path read below belongs to
        // this item, and the text set here replaces the parent's fault prompt.
        super.updateItem(item);
        if (Transport_State.upload_fault.name().equals(item.getState())) {
            mItemDesc.setText("所在文件夹：" + mLocalItem.getPath());
            mItemDesc.setVisibility(View.VISIBLE);
        } else if (Transport_State.upload_ready.name().equals(item.getState()) || Transport_State.upload_waitting.name().equals(item.getState())) {
            mItemDesc.setText("正在等待上传");
            mItemDesc.setVisibility(View.VISIBLE);
        } else {
            updateStatusText(item);
        }
    }

    /**
     * Unlike the parent, a failure keeps full opacity, hides the cancel button and shows the
     * failure label, so the row offers no tap through the cancel wrapper.
     */
    @Override
    public void onFault(final String taskKey) {
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(1.0f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (mTextState != null) {
            mTextState.setText("上传失败");
            mTextState.setVisibility(View.VISIBLE);
        }
        if (mItemDesc != null) {
            mItemDesc.setText("所在文件夹：" + mLocalItem.getPath());
            mItemDesc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel(String taskKey) {
    }
}
