/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: the
 * client's entry point, answering from the in-memory service model.ChatStore (accounts, login,
 * groups, messages, event receivers). Callbacks arrive on the main thread.
 */
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.model.ChatStore;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public class JMessageClient {

    /** Notifications are not shown by the stand-in, whatever the mode. */
    public static void setNotificationMode(int mode) {
    }

    public static void register(String userName, String password, BasicCallback callback) {
        ChatStore.register(userName, password, callback);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        ChatStore.login(userName, password, callback);
    }

    public static void logout() {
        ChatStore.logout();
    }

    /** The logged-in user, null when nobody is logged in. */
    public static UserInfo getMyInfo() {
        return ChatStore.getMyInfo();
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        ChatStore.updateMyInfo(field, info, callback);
    }

    public static void getGroupIDList(GetGroupIDListCallback callback) {
        ChatStore.getGroupIDList(callback);
    }

    public static void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        ChatStore.getGroupInfo(groupId, callback);
    }

    public static void getGroupMembers(long groupId, GetGroupMembersCallback callback) {
        ChatStore.getGroupMembers(groupId, callback);
    }

    public static void createGroup(String name, String description, CreateGroupCallback callback) {
        ChatStore.createGroup(name, description, callback);
    }

    public static void addGroupMembers(long groupId, List<String> userNames, BasicCallback callback) {
        ChatStore.addGroupMembers(groupId, userNames, callback);
    }

    public static void removeGroupMembers(long groupId, List<String> userNames, BasicCallback callback) {
        ChatStore.removeGroupMembers(groupId, userNames, callback);
    }

    /** callback may be null. */
    public static void exitGroup(long groupId, BasicCallback callback) {
        ChatStore.exitGroup(groupId, callback);
    }

    /** The stand-in keeps no notion of an open conversation. */
    public static void enterGroupConversation(long groupId) {
    }

    public static void exitConversaion() {
    }

    /** The group's conversation, null when there is no such group. */
    public static Conversation getGroupConversation(long groupId) {
        return ChatStore.getGroupConversation(groupId);
    }

    public static void sendMessage(Message message) {
        ChatStore.sendMessage(message);
    }

    public static void registerEventReceiver(Object receiver) {
        ChatStore.registerEventReceiver(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        ChatStore.unRegisterEventReceiver(receiver);
    }
}
