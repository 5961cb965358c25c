/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the listener of a
 * Weibo sign-in; onComplete gets the bundle Oauth2AccessToken.parseAccessToken reads.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
