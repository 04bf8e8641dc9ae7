package com.cybezo.baseutils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.cybezo.model.Item;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Hands work to other apps (camera, clipboard, SMS, e-mail, the chat apps, ...).
 */
public class ThirdPartyRedirect {

    /**
     * Where the camera writes the photo taken last: a new row of the system's image store, whose
     * second column is the picture's file path.
     */
    public static Uri Cache_path;

    /**
     * Opens the camera for a photo; the fragment gets requestCode back in onActivityResult and
     * reads the picture at Cache_path.
     */
    public static void camera(Fragment fragment, int requestCode) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Cache_path = fragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Cache_path);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Puts the text on the system clipboard.
     */
    public static void setClipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * Opens the SMS app with the message to the number (empty: the user picks the receiver).
     */
    public static void sendSMS(Context context, String phone, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
    }

    /**
     * Opens the dialler with the number.
     */
    public static void takePhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens the e-mail app with an empty mail to the address.
     */
    public static void sendEmail(Context context, String address) {
        sendEmail(context, address, "", "");
    }

    /**
     * Opens the e-mail app with the mail to the address (empty: the user picks the receiver).
     */
    public static void sendEmail(Context context, String address, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    /**
     * Sends the link of the item to a WeChat chat, titled title and described by the item's name.
     */
    public static void sendItemShareToWX(Activity activity, IWXAPI api, String url, String title, Item item) {
        sendLinkToWX(api, url, title, item.getName());
    }

    /**
     * Sends the link to a WeChat chat, titled title and described by description.
     */
    public static void sendLinkToWX(IWXAPI api, String url, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        api.sendReq(req);
    }

    /**
     * Sends the link of the item to a QQ chat; the listener hears how it went.
     */
    public static void sendItemShareToQQ(Activity activity, Tencent tencent, String url, String title, Item item, IUiListener listener) {
        sendLinkToQQ(activity, tencent, url, title, item.getName(), listener);
    }

    /**
     * Sends the link to a QQ chat, described by description; the listener hears how it went.
     */
    public static void sendLinkToQQ(Activity activity, Tencent tencent, String url, String title, String description, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        tencent.shareToQQ(activity, params, listener);
    }
}
