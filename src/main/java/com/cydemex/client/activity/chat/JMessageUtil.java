/*
 * Cleans up groups on the messaging service that share a name. checkAllGroup logs out, logs in
 * with a fixed account and lists the ids of that account's groups. getGroupInfo loads each group
 * into mGroupList and counts down mGropCount. When the last lookup returns, refectAllGroup keeps
 * the highest-id group for each name. delete then removes all members except the fixed account
 * from every other group of that name, and that account leaves the group. The steps are chained
 * through callbacks, so their order follows the arrival of the service's responses.
 */
package com.cydemex.client.activity.chat;

import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class JMessageUtil {

    /**
     * Static, so every instance fills and reads the same list; each run clears it before loading.
     */
    public static List<GroupInfo> mGroupList = new ArrayList<GroupInfo>();

    /**
     * Counts the group lookups that have not yet answered; it is set from the id list and
     * decremented once per callback.
     */
    private int mGropCount = 0;

    public void checkAllGroup() {
        JMessageClient.logout();
        JMessageClient.login("admin", "000000", new BasicCallback() {
            @Override
            public void gotResult(int code, String status) {
                if (code == 0) {
                    JMessageClient.getGroupIDList(new GetGroupIDListCallback() {
                        @Override
                        public void gotResult(int code, String status, List<Long> groupIdList) {
                            if (code == 0) {
                                mGroupList.clear();
                                // With an empty list the count is 0 and no lookup starts, so the
                                // cleanup never runs. A null list returns at once.
                                mGropCount = groupIdList == null? 0 :groupIdList.size();
                                if (groupIdList == null) {
                                    return;
                                }
                                for (long groupID : groupIdList) {
                                    getGroupInfo(groupID);
                                }
                            }
                        }
                    });
                } else {
                    Log.d("devlog","login failed");
                    ToastUtils.showShort(WCApplication.getInst() , R.string.get_msg_filed);
                }
            }
        });
    }

    public void getGroupInfo(long groupID) {
        JMessageClient.getGroupInfo(groupID, new GetGroupInfoCallback() {
            @Override
            public void gotResult(int code, String status, GroupInfo groupInfo) {
                // A failed lookup still counts down, so one missing group does not stop the
                // cleanup; it just leaves that group out.
                if (groupInfo != null) {
                    mGroupList.add(groupInfo);
                }
                mGropCount--;
                if (mGropCount <= 0) {
                    refectAllGroup();
                }
            }
        });
    }

    /**
     * Example: groups named X with ids 5, 9 and 7. 5 is kept first; 9 is higher, so it replaces 5
     * and 5 is marked for deletion; 7 is lower than 9, so it is marked. Only 9 survives. Groups
     * with a null name never match, so they are always kept.
     */
    private void refectAllGroup() {
        List<GroupInfo> mTempList = new ArrayList<GroupInfo>();
        List<GroupInfo> mDeleteList = new ArrayList<GroupInfo>();
        for (GroupInfo groupInfo : mGroupList) {
            GroupInfo isIn = nameInTemp(groupInfo,mTempList);
            if (isIn == null) {
                mTempList.add(groupInfo);
            } else {
                if (groupInfo.getGroupID() > isIn.getGroupID()) {
                    mTempList.add(groupInfo);
                    mDeleteList.add(isIn);
                    mTempList.remove(isIn);
                } else {
                    mDeleteList.add(groupInfo);
                }
            }
        }
        delete(mDeleteList);
    }

    /**
     * Each group is handled independently. A failed member fetch or removal skips that group
     * without retrying, and the fixed account stays a member in that case.
     */
    private void delete(List<GroupInfo> mDeleteList) {
        for (final GroupInfo info : mDeleteList) {
            JMessageClient.getGroupMembers(info.getGroupID(), new GetGroupMembersCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage, List<UserInfo> members) {
                    if (responseCode != 0 || members == null) {
                        return;
                    }
                    final List<String> userList = new ArrayList<>();
                    for (UserInfo userinfo : members){
                        String userName = userinfo.getUserName();
                        // The fixed account is left out of the removal list, since it leaves
                        // separately through exitGroup once the others are gone.
                        if (!"admin".equals(userName)) {
                            userList.add(userinfo.getUserName());
                        }
                    }
                    JMessageClient.removeGroupMembers(info.getGroupID(), userList, new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseMessage) {
                            if (responseCode == 0){
                                // The exit's result is not observed because no callback is passed.
                                JMessageClient.exitGroup(info.getGroupID(), null);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Linear scan with exact, case-sensitive name equality; returns the first kept group with the
     * same name, or null.
     */
    private GroupInfo nameInTemp(GroupInfo info ,List<GroupInfo> mTempList) {
        for (GroupInfo t : mTempList) {
            if (info.getGroupName() != null && info.getGroupName().equals(t.getGroupName())) {
                return t;
            }
        }
        return  null;
    }
}
