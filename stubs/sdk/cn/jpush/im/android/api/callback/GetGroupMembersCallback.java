/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: the
 * callback that answers a group's members (empty on failure) with the result code (0 = success).
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

public abstract class GetGroupMembersCallback {

    public abstract void gotResult(int responseCode, String responseMessage, List<UserInfo> members);
}
