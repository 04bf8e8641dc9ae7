/*
 * Shows an offline download in a list row. updateItem maps the item's download state to
 * onProgressUpdate, onStart, onFault or onSuccess, each of which sets the frame opacity, cancel
 * button, progress bar and labels. It then sets the name and icon and finally rewrites the
 * description. The cancel button's listener is wrapped: a failed item calls the caller's listener
 * at once, while any other state first asks for confirmation in a dialog.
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

public class OfflineTransportStateHolder extends BaseTransportStateHolder {

    public OfflineTransportStateHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    public void updateItem(LocalcontentItem item) {
        this.mLocalItem = item;
        // downloading, generating and generated all count as in progress and share the progress
        // view. A state matching no branch, such as the upload_success set by
        // restoreTransportState, leaves the views as the last call left them, apart from the name,
        // icon and description.
        if (Transport_State.downloading.name().equals(item.getState())
                || Transport_State.generating.name().equals(item.getState())
                || Transport_State.generated.name().equals(item.getState())) {
            // 正在离线
            onProgressUpdate(item.getId(), item.total, item.currentCount);
        } else if (Transport_State.download_ready.name().equals(item.getState())
                || Transport_State.download_waitting.name().equals(item.getState())) {
            onStart(item);
        } else if (Transport_State.download_fault.name().equals(item.getState())) {
            // 离线失败
            onFault(item.getId());

        } else if (Transport_State.download_success.name().equals(item.getState())) {
            // 离线成功
            AppDebug.d(TAG, " =======================================>>>>>>>> UPDATE ITEM INFO " + item.toString());
            onSuccess(item);
        }
        mItemName.setText(item.getName());
        updateIcons(item);

        // Runs after the branch above, so the fault prompt is the final text. Every other state
        // gets the size-and-age line, which overwrites the waiting text from onStart but stays
        // hidden while onProgressUpdate has the description set to GONE.
        if (Transport_State.download_fault.name().equals(item.getState())) {
            mItemDesc.setText("离线失败，点击重试");
            mItemDesc.setVisibility(View.VISIBLE);
        } else {
            updateStatusText(item);
        }
    }

    public void onStart(LocalcontentItem item) {
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(0.3f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (mTextState != null) {
            mTextState.setText("等待离线");
            mTextState.setVisibility(View.GONE);
        }
        if (mProgress != null) {
            mProgress.setProgress(0);
            mProgress.setVisibility(View.GONE);
        }
        if (mItemDesc != null) {
            mItemDesc.setText("正在等待离线");
            mItemDesc.setVisibility(View.VISIBLE);
        }
    }

    public void onSuccess(LocalcontentItem item) {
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
        // When called from updateItem, mLocalItem is already this item; onTransportSuccess then
        // repeats the opacity and cancel changes and writes the size line from mLocalItem.
        mLocalItem.updateLocalItem(item);
        onTransportSuccess();
    }

    public void onProgressUpdate(long itemID, long totalSize, long downloaded) {
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(1.0f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }

        // The guard avoids dividing by zero; with no total, the bar keeps its last value and
        // visibility. Multiplying before dividing keeps the percentage exact in whole numbers,
        // e.g. 256 of 1024 bytes gives 25600 / 1024 = 25.
        if (totalSize > 0 && mProgress != null) {
            mProgress.setProgress((int) (downloaded * 100 / totalSize));
            mProgress.setVisibility(View.VISIBLE);
        }

        if (mTextState != null) {
            mTextState.setText("正在离线");
            mTextState.setVisibility(View.GONE);
        }
        if (mItemDesc != null) {
            mItemDesc.setVisibility(View.GONE);
        }
    }

    public void onCancel(long itemID) {
    }

    public void onGenerated(long itemID) {
    }

    public void onGeneratedFault(long itemID) {
    }

    /**
     * Unlike a success, the cancel button stays visible, because in this state the wrapped
     * listener forwards its click without a dialog.
     */
    public void onFault(long itemID) {
        if (layout_Frame_tran != null) {
            layout_Frame_tran.setAlpha(0.3f);
        }
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (mTextState != null) {
            mTextState.setText("离线失败");
            mTextState.setVisibility(View.GONE);
        }
        if (mItemDesc != null) {
            mItemDesc.setText("离线失败，点击重试");
            mItemDesc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnCancelClickListener(final View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read from mLocalItem when the button is tapped, so it is the
                    // latest one passed to updateItem. When the item is not failed and mContext is
                    // not a BaseActivity, no dialog appears and the tap does nothing.
                    if (Transport_State.download_fault.name().equals(mLocalItem.getState())) {
                        listener.onClick(cancelButton);
                    } else if (mContext != null && mContext instanceof BaseActivity) {
                        ((BaseActivity) mContext).showPopDialog("确定要取消离线吗？", mContext.getString(R.string.sure), mContext.getString(R.string.cancel), new PopDialogCallBack() {
                            // Dismissing the dialog leaves the transfer untouched.
                            @Override
                            public void onCancleClick() {

                            }

                            // Only confirming forwards the click, with the cancel button as the
                            // view.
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
