// Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no served Maven
// package provides. Only the members the app calls. The chat app is never on this device here:
// a message with a title, a description and the object it carries.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public String title;
    public String description;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject object) {
        mediaObject = object;
    }
}
