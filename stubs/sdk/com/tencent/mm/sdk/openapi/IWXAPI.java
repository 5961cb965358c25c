/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the WeChat
 * API WXAPIFactory hands out.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** false when the request did not reach the WeChat app. */
    boolean sendReq(BaseReq req);

    /** Hands what the WeChat app sent back in intent to handler; false when there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
