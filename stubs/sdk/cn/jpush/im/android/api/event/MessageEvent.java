/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: the event
 * handed to each registered receiver's public onEvent(MessageEvent) when a message arrives.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
