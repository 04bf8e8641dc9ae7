// Stand-in for the QQ share SDK (open_sdk: packages com.tencent.tauth and com.tencent.connect), which no
// served Maven package provides. Only the members the app calls. The chat app is never on this device here:
// shareToQQ reports that to the listener as an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
        }
    }
}
