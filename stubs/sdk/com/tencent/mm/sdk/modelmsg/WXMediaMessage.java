/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: a shared
 * message (web page, title, description, thumbnail bytes).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
