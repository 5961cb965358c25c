/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the share API. No
 * Weibo app is asked: a share succeeds. As the Weibo app would, the answer (errCode 0) comes
 * back on the main thread to the sending activity's onNewIntent, where handleWeiboResponse
 * hands it to the activity's IWeiboHandler.Response.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

    private static final String ERR_CODE = "weibo_response_errcode";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(ERR_CODE, 0);
                handler.onResponse(response);
                return true;
            }

            public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request,
                    AuthInfo authInfo, String token, WeiboAuthListener listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Intent answer = new Intent().putExtra(ERR_CODE, 0);
                        new Instrumentation().callActivityOnNewIntent(activity, answer);
                    }
                });
                return true;
            }
        };
    }
}
