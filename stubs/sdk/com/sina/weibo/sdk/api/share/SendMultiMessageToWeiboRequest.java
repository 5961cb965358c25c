/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a share request
 * (transaction id and message).
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public WeiboMultiMessage multiMessage;
}
