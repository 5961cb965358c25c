/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: a group
 * conversation, a view on the group's messages in ChatStore.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final long groupId;

    Conversation(long groupId) {
        this.groupId = groupId;
    }

    public static Conversation createGroupConversation(long groupId) {
        return new Conversation(groupId);
    }

    /** Up to limit messages, newest first, skipping the offset newest ones. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> list = new ArrayList<Message>();
        GroupInfo group = ChatStore.group(groupId);
        if (group != null) {
            for (int i = group.messages.size() - 1 - offset; i >= 0 && list.size() < limit; i--) {
                list.add(group.messages.get(i));
            }
        }
        return list;
    }

    /** A message from the logged-in user to this group; null when nobody is logged in. */
    public Message createSendMessage(MessageContent content) {
        return ChatStore.createMessage(groupId, content);
    }
}
