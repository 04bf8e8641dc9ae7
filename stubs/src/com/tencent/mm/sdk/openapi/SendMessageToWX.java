// Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no served Maven
// package provides. Only the members the app calls. The chat app is never on this device here:
// the request that sends a message to a chat.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public WXMediaMessage message;
    }
}
