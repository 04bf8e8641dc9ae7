// Stand-in for the QQ share SDK (open_sdk: packages com.tencent.tauth and com.tencent.connect), which no
// served Maven package provides. Only the members the app calls. The chat app is never on this device here:
// why a share failed.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
