/*
 * Shows an upload in a list row. updateItem stores the item and picks onProgressUpdate, onStart,
 * onFault or onUploadItemSuccess from its upload state. It then sets the name and icon and
 * reapplies the retry prompt for failures. Each of those methods sets the frame opacity, cancel
 * button, progress bar and labels for its phase. The cancel button is wrapped so that a failed
 * item calls the caller's listener directly, while any other state asks for confirmation first.
 */
package com.cybezo.tran.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.R;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.LocalcontentItem;

public class UploadTransportStateHolder extends BaseTransportStateHolder {


    public UploadTransportStateHolder(Context context, View convertView) {
        super(context, convertView);
    }

    public static final String TAG = "UploadTransportStateHolder";


    @Override
    public void updateItem(LocalcontentItem item) {
        this.mLocalItem = item;
        AppDebug.d(TAG, " ===============================>>>>>> " + item);
        // Any state other than uploading, ready, waiting or fault, including the upload_success
        // set by restoreTransportState, is drawn as a finished upload.
        if (Transport_State.uploading.name().equals(item.getState())) {
            onProgressUpdate(item.getPath(), item.total, item.currentCount);
            // The size line written here stays hidden, because onProgressUpdate has just set the
            // description to GONE.
            updateStatusText(item);
        } else if (Transport_State.upload_ready.name().equals(item.getState())
                || Transport_State.upload_waitting.name().equals(item.getState())) {
            onStart(item.getPath());
        } else if (Transport_State.upload_fault.name().equals(item.getState())) {
            onFault(item.getPath());
        } else {
            onUploadItemSuccess(item);
            updateStatusText(item);
        }
        mItemName.setText(item.getName());
        updateIcons(item);

        // Reapplied after updateIcons so the fault prompt is the final description text; onFault
        // already set the same text.
        if (Transport_State.upload_fault.name().equals(item.getState())) {
            mItemDesc.setText("上传失败，点击重试");
            mItemDesc.setVisibility(View.VISIBLE);
        }
    }

    public void onStart(String taskKey) {
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(0.3f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (mTextState != null) {
            mTextState.setText("等待上传");
            mTextState.setVisibility(View.GONE);
        }
        if (mProgress != null) {
            mProgress.setProgress(0);
            mProgress.setVisibility(View.GONE);
        }
        if (mItemDesc != null) {
            mItemDesc.setText("正在等待上传");
            mItemDesc.setVisibility(View.VISIBLE);
        }
    }

    public void onUploadItemSuccess(LocalcontentItem item) {
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(1.0f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        if (mProgress != null) {
            mProgress.setProgress(0);
            mProgress.setVisibility(View.GONE);
        }
        if (mTextState != null) {
            mTextState.setText("已完成");
            mTextState.setVisibility(View.VISIBLE);
        }
        if (mItemDesc != null) {
            mItemDesc.setVisibility(View.VISIBLE);
        }
        // When reached from updateItem, mLocalItem is this same item; onTransportSuccess then
        // writes the size line from it.
        mLocalItem.updateLocalItem(item);
        mItemName.setText(item.getName());
        onTransportSuccess();
    }

    public void onProgressUpdate(String taskKey, long totalSize, long downloaded) {
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(1.0f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        // A total of zero or less skips the bar update to avoid dividing by zero; e.g. 3145728 of
        // 12582912 bytes gives 314572800 / 12582912 = 25.
        if (totalSize > 0 && mProgress != null) {
            mProgress.setProgress((int) (downloaded * 100 / totalSize));
            mProgress.setVisibility(View.VISIBLE);
        }

        if (mTextState != null) {
            mTextState.setText("正在上传");
            mTextState.setVisibility(View.GONE);
        }
        if (mItemDesc != null) {
            mItemDesc.setVisibility(View.GONE);
        }
    }

    public void onCancel(String taskKey) {
    }

    public void onFault(String taskKey) {
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(0.3f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (mTextState != null) {
            mTextState.setText("上传失败");
            mTextState.setVisibility(View.GONE);
        }
        if (mItemDesc != null) {
            mItemDesc.setText("上传失败，点击重试");
            mItemDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads back the name last shown by updateItem or onUploadItemSuccess, or returns null if the
     * layout has no itemName view.
     */
    public String getFileName() {
        return mItemName != null ? mItemName.getText().toString() : null;
    }

    @Override
    public void setOnCancelClickListener(final View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mLocalItem is read when the button is tapped, so updateItem must have run. A
                    // failed upload forwards the click at once without a dialog, and outside a
                    // BaseActivity any other state ignores the click.
                    if (Transport_State.upload_fault.name().equals(mLocalItem.getState())) {
                        listener.onClick(cancelButton);
                    } else if (mContext != null && mContext instanceof BaseActivity) {
                        ((BaseActivity) mContext).showPopDialog("确定要取消上传吗？", mContext.getString(R.string.sure), mContext.getString(R.string.cancel), new PopDialogCallBack() {
                            @Override
                            public void onCancleClick() {

                            }

                            // Only confirming forwards the click, passing the cancel button as the
                            // view; onCancleClick does nothing.
                            @Override
                            public void OnItemClickListener(int position, String str) {
                                listener.onClick(cancelButton);
                            }
                        });


                    }
                }
            });
        }
    }


}
