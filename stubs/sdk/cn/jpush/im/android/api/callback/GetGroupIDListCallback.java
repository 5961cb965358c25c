/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: the
 * callback that answers the ids of the logged-in user's groups with the result code (0 = success).
 */
package cn.jpush.im.android.api.callback;

import java.util.List;

public abstract class GetGroupIDListCallback {

    public abstract void gotResult(int responseCode, String responseMessage, List<Long> groupIds);
}
