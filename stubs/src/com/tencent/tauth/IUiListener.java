// Stand-in for the QQ share SDK (open_sdk: packages com.tencent.tauth and com.tencent.connect), which no
// served Maven package provides. Only the members the app calls. The chat app is never on this device here:
// what becomes of a share.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
