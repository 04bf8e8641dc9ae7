// Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no served Maven
// package provides. Only the members the app calls. The chat app is never on this device here:
// the API made here registers nothing and sends nothing (both answer false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
