/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the WeChat
 * app's answer to a request (errCode 0 = success), handed to an IWXAPIEventHandler.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
}
