/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. No QQ app is
 * asked and no session is kept: a sign-in completes on the main thread with an openid made from
 * the app id (so the app's own login-then-bind code runs), a share completes with {"ret":0}.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        complete(listener, "{\"ret\":0,\"openid\":\"qq_" + appId + "\",\"access_token\":\"qq_token_" + appId + "\"}");
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, "{\"ret\":0}");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, "{\"ret\":0}");
    }

    /** Results come straight to the listeners, so there is no activity result to take. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void complete(final IUiListener listener, String json) {
        final JSONObject response;
        try {
            response = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
