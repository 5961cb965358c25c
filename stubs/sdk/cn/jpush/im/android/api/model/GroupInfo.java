/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: a group
 * with its name, description, owner, members (user names) and messages, oldest first.
 * ChatStore keeps one per group and hands it out as the group's info.
 */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {

    final long groupID;
    final String groupName;
    final String groupDescription;
    final String owner;
    final List<String> members = new ArrayList<String>();
    final List<Message> messages = new ArrayList<Message>();

    GroupInfo(long groupID, String groupName, String groupDescription, String owner) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.groupDescription = groupDescription;
        this.owner = owner;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }
}
