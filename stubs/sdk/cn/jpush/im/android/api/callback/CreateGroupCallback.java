/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: the
 * callback that answers the id of the new group with the result code (0 = success).
 */
package cn.jpush.im.android.api.callback;

public abstract class CreateGroupCallback {

    public abstract void gotResult(int responseCode, String responseMessage, long groupId);
}
