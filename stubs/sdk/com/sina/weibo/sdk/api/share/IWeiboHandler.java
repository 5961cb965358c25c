/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the receiver of
 * the Weibo app's answer to a share.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
