// Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no served Maven
// package provides. Only the members the app calls. The chat app is never on this device here:
// a request the app hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
