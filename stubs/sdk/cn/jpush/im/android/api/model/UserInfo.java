/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: a chat
 * account (user name and nickname). ChatStore keeps one per registered user.
 */
package cn.jpush.im.android.api.model;

public class UserInfo {

    /** The fields updateMyInfo can change. */
    public enum Field {
        nickname
    }

    final String userName;
    String nickname;

    UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
