/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: the
 * callback of a call that answers with a code only (0 = success, otherwise an error code and
 * its message). The in-memory service (model.ChatStore) calls it on the main thread.
 */
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
