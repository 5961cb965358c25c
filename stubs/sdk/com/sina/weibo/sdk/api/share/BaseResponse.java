/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the Weibo app's
 * answer to a share (errCode 0 = success, 1 = cancelled, 2 = refused).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
}
