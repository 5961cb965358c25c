/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: the
 * callback that answers a group's info (null on failure) with the result code (0 = success).
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;

public abstract class GetGroupInfoCallback {

    public abstract void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo);
}
