// Stand-in for the QQ share SDK (open_sdk: packages com.tencent.tauth and com.tencent.connect), which no
// served Maven package provides. Only the members the app calls. The chat app is never on this device here:
// the keys of the parameters of a share.
package com.tencent.connect.share;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
}
