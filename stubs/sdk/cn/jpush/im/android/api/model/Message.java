/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: a group
 * message (id, time in ms, sender, content, the group as its target) and the callback told
 * when its sending completes.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.api.BasicCallback;

public class Message {

    final int id;
    final long createTime;
    final UserInfo fromUser;
    final MessageContent content;
    final GroupInfo target;
    BasicCallback onSendComplete;

    Message(int id, UserInfo fromUser, MessageContent content, GroupInfo target) {
        this.id = id;
        this.createTime = System.currentTimeMillis();
        this.fromUser = fromUser;
        this.content = content;
        this.target = target;
    }

    public int getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public MessageContent getContent() {
        return content;
    }

    /** The group the message was sent to (a GroupInfo). */
    public Object getTargetInfo() {
        return target;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }
}
