/*
 * Receives the activity the WeChat SDK opens with the outcome of a sign-in or share. onCreate and
 * onNewIntent pass the intent to the IWXAPI held by AccountManageHelper, and handleIntent calls
 * back into onReq or onResp. Listeners are kept in static lists shared by every instance, so
 * callers register before starting WeChat and remove themselves afterwards; a listener stays
 * referenced until it is removed. onResp ends the page whether or not the answer succeeded.
 */
package com.cydemex.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydemex.client.utils.AccountManageHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信回调页面：微信登录或分享完成后由微信打开。
 * A successful sign-in gives the access_token URL for its code to the token listeners; any other
 * successful answer is a share and goes to the share listeners. The page then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The system property cydemex.weixin_url, when set, points the sign-in at another server. */
    private static final String ACCESS_TOKEN_URL = System.getProperty("cydemex.weixin_url", "https://api.weixin.qq.com")
            + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

    /**
     * Static, so a registration made from another screen is still in place when WeChat opens a
     * fresh instance of this page.
     */
    private static List<OnShareSuccessfulListener> sShareSuccessfulListeners = new ArrayList<OnShareSuccessfulListener>();
    private static List<OnGetAccessTokenUrlListener> sGetAccessTokenUrlListeners = new ArrayList<OnGetAccessTokenUrlListener>();

    public static void addShareSuccessfulListener(OnShareSuccessfulListener listener) {
        sShareSuccessfulListeners.add(listener);
    }

    public static void removeShareSuccessfulListener(OnShareSuccessfulListener listener) {
        sShareSuccessfulListeners.remove(listener);
    }

    public static void addGetAccessTokenUrlListener(OnGetAccessTokenUrlListener listener) {
        sGetAccessTokenUrlListeners.add(listener);
    }

    public static void removeGetAccessTokenUrlListener(OnGetAccessTokenUrlListener listener) {
        sGetAccessTokenUrlListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches the SDK result to onReq or onResp on this object.
        AccountManageHelper.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent when an existing instance is reused.
        setIntent(intent);
        AccountManageHelper.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is the SDK's success code; any other code, such as a cancel or a denial,
        // notifies nobody but still closes the page.
        if (resp.errCode == 0) {
            if (resp instanceof SendAuth.Resp) {
                // The three %s placeholders are filled in order with the app id, the app secret
                // and the one-time code returned by WeChat.
                String url = String.format(ACCESS_TOKEN_URL, AccountManageHelper.WX_APP_ID,
                        AccountManageHelper.WX_APP_SECRET, ((SendAuth.Resp) resp).code);
                // Loops over a copy, so a listener that removes itself during the callback cannot
                // cause a ConcurrentModificationException.
                for (OnGetAccessTokenUrlListener l : new ArrayList<OnGetAccessTokenUrlListener>(sGetAccessTokenUrlListeners)) {
                    l.onGetAccessTokenUrl(url);
                }
            } else {
                for (OnShareSuccessfulListener l : new ArrayList<OnShareSuccessfulListener>(sShareSuccessfulListeners)) {
                    l.OnShareSuccessful();
                }
            }
        }
        // Runs for every answer, so the page never stays on screen after WeChat returns.
        finish();
    }

    /**
     * 微信分享成功
     */
    public interface OnShareSuccessfulListener {
        void OnShareSuccessful();
    }

    /**
     * 微信登录得到获取access_token的地址
     */
    public interface OnGetAccessTokenUrlListener {
        void onGetAccessTokenUrl(String url);
    }
}
