/*
 * Shows app-wide feedback from static state: one loading dialog and one exception dialog, each
 * kept in a static field so any caller can update or dismiss what another caller opened.
 * handleException maps a network exception type to an action: a logout through the application, a
 * wifi-only upload confirmation dialog, or an error toast. The loading dialog follows an order:
 * createTipsDialog first, then updateTipsDialog or updateSuccessTips, then dismissal. Its dismiss
 * callback clears both the dialog and the pending dismissed listener, so the next create starts
 * fresh.
 */
package com.cybezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.ProgressDialog;
import com.cybezo.network.NetworkException;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;

public class CybezoDialogFactory {

    /**
     * Set by createTipsDialog and reset to null only in its dismiss callback; the other loading
     * methods do nothing while it is null.
     */
    protected static ProgressDialog mLoadingDialog;
    protected static AlertDialog mExceptionDialog;
    /**
     * Set by updateSuccessTips, run once when the loading dialog is dismissed, then cleared.
     */
    public static OnLoadingDialogDismissedListener mDismissedListener;
    /**
     * Milliseconds the success message stays before the loading dialog closes.
     */
    private static final long DEFAULT_DURING = 1500;

    /**
     * 处理异常弹框
     */

    public static void handleException(final Activity context, NetworkException e,
                                       Bundle bundle) {
        if (context == null)
            return;

        // Exceptions for an activity that is not in front are dropped, so background screens show
        // no dialog or toast.
        if (!SystemHelper.isTopActivity(context)) {
            return;
        }
        // Null, unknown and expired-share-link exceptions are ignored without any feedback.
        if (e == null
                || e.getExceptionType() == NetworkException.NetExcep.unknown
                || NetworkException.NetExcep.share_link_expired.equals(e
                .getExceptionType())) {
            return;
        }
        if (e.getExceptionType() == NetworkException.NetExcep.authentication_failed) {
            // For a demo account, the failure is replaced by the demo-specific type before logout,
            // so the logout path can tell the two cases apart.
            if (SettingProvider.getContact(context).isIs_demo_user()) {
                e = new NetworkException(NetworkException.NetExcep.demo_aentication_failed);
            }
            ((CybezoApplication) context.getApplication()).loginOutWithException(e);
        } else if (e.getExceptionType() == NetworkException.NetExcep.enterprise_expired) {
            ((CybezoApplication) context.getApplication()).loginOutWithException(e);
        } else if (e.getExceptionType() == NetworkException.NetExcep.upload_wify_only) {
            // Only one wifi-only dialog is shown at a time. Further exceptions are ignored until a
            // button clears the field or the dialog's activity is finishing or being recreated.
            if (mExceptionDialog != null) {
                Activity owner = mExceptionDialog.getOwnerActivity();
                if (owner != null && !owner.isFinishing() && !owner.isChangingConfigurations()) {
                    return;
                }
            }
            // The bundle must carry "fileList" (a list of paths) and "FolderID". With no bundle, a
            // negative folder id, or an empty or missing list, nothing is shown.
            if (null == bundle) {
                return;
            }
            final View view = LayoutInflater.from(context).inflate(
                    R.layout.notify_wifyonly, null);
            final ArrayList<String> paths = (ArrayList<String>) bundle.getSerializable("fileList");
            final long itemID = bundle.getLong("FolderID");
            if (itemID < 0 || paths == null || paths.size() <= 0) {
                return;
            }

            Button cancel_button = (Button) view
                    .findViewById(R.id.cancel_button);
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExceptionDialog.dismiss();
                    mExceptionDialog = null;
                }
            });
            Button ok_button = (Button) view.findViewById(R.id.ok_button);
            // Confirming queues each stored path as its own upload task into itemID. It then
            // closes and clears the dialog so a later wifi-only exception can show a new one.
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 将所有文件加入上传任务
                    for (int i = 0; i < paths.size(); i++) {
                        TransportManagerNew.getInstance(context)
                                .addUploadFileTask(paths.get(i), itemID);
                    }
                    mExceptionDialog.dismiss();
                    mExceptionDialog = null;
                }
            });

            mExceptionDialog = new AlertDialog.Builder(context).create();
            // The owner is recorded so the guard above can check whether this dialog's activity is
            // finishing.
            mExceptionDialog.setOwnerActivity(context);
            mExceptionDialog.show();
            mExceptionDialog.setCancelable(false);
            mExceptionDialog.setCanceledOnTouchOutside(false);
            mExceptionDialog.getWindow().setWindowAnimations(
                    R.style.Animations_Dialog_center);
            // The inflated layout, with its two buttons, becomes the dialog window's whole
            // content.
            mExceptionDialog.getWindow().setContentView(view);
        } else if (e.getExceptionType() == NetworkException.NetExcep.exception_know_host) {

            // Connected means a timeout message; disconnected means a lost-connection message.
            if (SystemHelper.isConnect(context)) {
                ToastManager.showErrorToast(context, "加载超时，请重试...");

            } else {
                ToastManager.showErrorToast(context,
                        "出错了，似乎已经断开了与互联网的连接...");
            }
        } else {
            // All other types show the exception's own message.
            ToastManager.showErrorToast(context, e.getMessage());
        }
    }

    public static interface OnLoadingDialogDismissedListener {
        public void onLoadingDialogDismissed();
    }

    /**
     * The dialog can be closed with back but not by touching outside. Its dismiss callback fires
     * any pending mDismissedListener once and then clears both static fields.
     */
    public static void createTipsDialog(Activity context, String title) {
        mLoadingDialog = new ProgressDialog(context, title);
        mLoadingDialog.show();
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissedListener != null) {
                    mDismissedListener.onLoadingDialogDismissed();
                }
                mLoadingDialog = null;
                mDismissedListener = null;
            }
        });
        mLoadingDialog.setCancelable(true);
    }

    public static void updateTipsDialog(String title) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setTitle(title);
        }
    }


    public static void dismissLoading() {
        // Only dismisses; the field itself is cleared by the dismiss callback set in
        // createTipsDialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 成功提示1.5S后消失
     */
    public static void updateSuccessTips(String title) {
        updateSuccessTips(title, null);
    }

    /**
     * 成功提示 DEFAULT_DURING毫秒后消失
     */
    public static void updateSuccessTips(String title, OnLoadingDialogDismissedListener listener) {
        // When no loading dialog is showing, the listener is not stored and so never fires.
        if (isLoadingShown()) {
            mLoadingDialog.updateSuccessInfo(title, DEFAULT_DURING);
            mDismissedListener = listener;
        }
    }

    public static boolean isLoadingShown() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }
}
