// Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no served Maven
// package provides. Only the members the app calls. The chat app is never on this device here:
// the API that WXAPIFactory makes registers nothing and sends nothing (both answer false).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
