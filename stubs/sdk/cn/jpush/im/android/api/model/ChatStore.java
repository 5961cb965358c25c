/*
 * Stand-in for the chat service behind the client SDK (cn.jpush.im), which no registry serves:
 * the whole service kept in memory for the process. It holds the accounts with their passwords
 * ("admin" / "000000" from the start), who is logged in, the groups with their members and
 * messages, and the event receivers. JMessageClient and Conversation call it.
 * Every answer arrives later on the main thread, as the service's would: a login takes effect
 * when it is answered, the other calls act for the user logged in when they are made. A sent
 * message goes to the registered receivers while a member other than its sender is logged in.
 * The result codes are this stand-in's own (0 = success).
 */
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatStore {

    private static final int USER_UNKNOWN = 801003;
    private static final int WRONG_PASSWORD = 801004;
    private static final int USER_EXISTS = 899001;
    private static final int NOT_LOGGED_IN = 800012;
    private static final int GROUP_UNKNOWN = 808002;
    private static final int NOT_MEMBER = 810007;
    private static final int NOT_OWNER = 810005;

    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    private static final Map<Long, GroupInfo> groups = new LinkedHashMap<Long, GroupInfo>();
    private static final List<Object> receivers = new ArrayList<Object>();
    private static UserInfo me;
    private static long nextGroupId = 10001;
    private static int nextMessageId = 1;

    static {
        passwords.put("admin", "000000");
        users.put("admin", new UserInfo("admin"));
    }

    private ChatStore() {
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static String describe(int code) {
        switch (code) {
            case 0: return "Success";
            case USER_UNKNOWN: return "user not exist";
            case WRONG_PASSWORD: return "invalid password";
            case USER_EXISTS: return "user exist";
            case NOT_LOGGED_IN: return "user not logged in";
            case GROUP_UNKNOWN: return "group not exist";
            case NOT_MEMBER: return "user not in group";
            default: return "not the group owner";
        }
    }

    private static void answer(final BasicCallback callback, final int code) {
        if (callback != null) {
            post(new Runnable() {
                public void run() {
                    callback.gotResult(code, describe(code));
                }
            });
        }
    }

    static GroupInfo group(long groupId) {
        return groups.get(groupId);
    }

    /** 0 when user may act in the group, otherwise the error code. */
    private static int check(UserInfo user, GroupInfo group) {
        return user == null ? NOT_LOGGED_IN : group == null ? GROUP_UNKNOWN
                : group.members.contains(user.userName) ? 0 : NOT_MEMBER;
    }

    public static void register(String name, String password, BasicCallback callback) {
        if (users.containsKey(name)) {
            answer(callback, USER_EXISTS);
            return;
        }
        passwords.put(name, password);
        users.put(name, new UserInfo(name));
        answer(callback, 0);
    }

    public static void login(final String name, String password, final BasicCallback callback) {
        String known = passwords.get(name);
        final int code = known == null ? USER_UNKNOWN : known.equals(password) ? 0 : WRONG_PASSWORD;
        post(new Runnable() {
            public void run() {
                if (code == 0) {
                    me = users.get(name);
                }
                callback.gotResult(code, describe(code));
            }
        });
    }

    public static void logout() {
        me = null;
    }

    public static UserInfo getMyInfo() {
        return me;
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (me != null) {
            me.nickname = info.nickname;
        }
        answer(callback, me == null ? NOT_LOGGED_IN : 0);
    }

    public static void getGroupIDList(final GetGroupIDListCallback callback) {
        final int code = me == null ? NOT_LOGGED_IN : 0;
        final List<Long> ids = new ArrayList<Long>();
        for (GroupInfo group : groups.values()) {
            if (me != null && group.members.contains(me.userName)) {
                ids.add(group.groupID);
            }
        }
        post(new Runnable() {
            public void run() {
                callback.gotResult(code, describe(code), ids);
            }
        });
    }

    public static void getGroupInfo(long groupId, final GetGroupInfoCallback callback) {
        final GroupInfo group = groups.get(groupId);
        final int code = group == null ? GROUP_UNKNOWN : 0;
        post(new Runnable() {
            public void run() {
                callback.gotResult(code, describe(code), group);
            }
        });
    }

    public static void getGroupMembers(long groupId, final GetGroupMembersCallback callback) {
        GroupInfo group = groups.get(groupId);
        final int code = group == null ? GROUP_UNKNOWN : 0;
        final List<UserInfo> members = new ArrayList<UserInfo>();
        if (group != null) {
            for (String name : group.members) {
                members.add(users.get(name));
            }
        }
        post(new Runnable() {
            public void run() {
                callback.gotResult(code, describe(code), members);
            }
        });
    }

    public static void createGroup(String name, String description, final CreateGroupCallback callback) {
        final int code = me == null ? NOT_LOGGED_IN : 0;
        final long id = code == 0 ? nextGroupId++ : 0;
        if (code == 0) {
            GroupInfo group = new GroupInfo(id, name, description, me.userName);
            group.members.add(me.userName);
            groups.put(id, group);
        }
        post(new Runnable() {
            public void run() {
                callback.gotResult(code, describe(code), id);
            }
        });
    }

    public static void addGroupMembers(long groupId, List<String> names, BasicCallback callback) {
        GroupInfo group = groups.get(groupId);
        int code = check(me, group);
        for (String name : names) {
            if (code == 0 && !users.containsKey(name)) {
                code = USER_UNKNOWN;
            }
        }
        for (String name : names) {
            if (code == 0 && !group.members.contains(name)) {
                group.members.add(name);
            }
        }
        answer(callback, code);
    }

    public static void removeGroupMembers(long groupId, List<String> names, BasicCallback callback) {
        GroupInfo group = groups.get(groupId);
        int code = check(me, group);
        if (code == 0 && !group.owner.equals(me.userName)) {
            code = NOT_OWNER;
        }
        if (code == 0) {
            group.members.removeAll(names);
        }
        answer(callback, code);
    }

    public static void exitGroup(long groupId, BasicCallback callback) {
        GroupInfo group = groups.get(groupId);
        int code = check(me, group);
        if (code == 0) {
            group.members.remove(me.userName);
        }
        answer(callback, code);
    }

    public static Conversation getGroupConversation(long groupId) {
        return groups.containsKey(groupId) ? new Conversation(groupId) : null;
    }

    static Message createMessage(long groupId, MessageContent content) {
        GroupInfo group = groups.get(groupId);
        return me == null || group == null ? null : new Message(nextMessageId++, me, content, group);
    }

    public static void sendMessage(final Message message) {
        int code = check(message.fromUser, message.target);
        if (code == 0) {
            message.target.messages.add(message);
        }
        answer(message.onSendComplete, code);
        if (code == 0) {
            deliver(message);
        }
    }

    public static void registerEventReceiver(Object receiver) {
        receivers.add(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /**
     * Stands in for another phone: user name (registered here with the app's password "000000"
     * if new, joining the group if not in it) sends text to the group. Returns the message, or null when there is no such group.
     */
    public static Message sendAs(String name, long groupId, String text) {
        GroupInfo group = groups.get(groupId);
        if (group == null) {
            return null;
        }
        if (!users.containsKey(name)) {
            register(name, "000000", null);
        }
        if (!group.members.contains(name)) {
            group.members.add(name);
        }
        Message message = new Message(nextMessageId++, users.get(name), new TextContent(text), group);
        group.messages.add(message);
        deliver(message);
        return message;
    }

    /** Hands the message to each receiver's public onEvent(MessageEvent) on the main thread. */
    private static void deliver(final Message message) {
        post(new Runnable() {
            public void run() {
                if (me == null || me == message.fromUser
                        || !message.target.members.contains(me.userName)) {
                    return;
                }
                MessageEvent event = new MessageEvent(message);
                for (Object receiver : new ArrayList<Object>(receivers)) {
                    try {
                        receiver.getClass().getMethod("onEvent", MessageEvent.class)
                                .invoke(receiver, event);
                    } catch (NoSuchMethodException e) {
                        // a receiver without onEvent(MessageEvent) takes no messages
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }
}
