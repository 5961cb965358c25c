/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: Weibo sign-in. No
 * Weibo app is asked: authorize completes on the main thread with a uid and token made from the
 * app key, so the app's own login-then-bind code runs.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", "wb_" + authInfo.getAppKey());
        values.putString("access_token", "wb_token_" + authInfo.getAppKey());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** authorize answers directly, so there is no activity result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
