/*
 * Lists the chat groups the logged-in user belongs to on the chat service and shows, for each, the
 * project parsed from the group's description. Tapping a row opens a chat screen. initData chains
 * three asynchronous calls: a fresh login under an id derived from the app user, a fetch of group
 * ids, then one info request per id, with a shared set tracking which ids are still unanswered.
 * When the last reply arrives the collected groups are sorted and the list view is re-attached to
 * the adapter. The adapter reads mGroupInfoList directly, so filling that list and re-setting the
 * adapter is how rows refresh. Returning from a chat with RESULT_OK reloads, and stopping the
 * screen logs out.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.api.BasicCallback;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.activity.chat.ChatActivity;
import com.cydemex.client.bean.ProjectInfo;
import com.cydemex.client.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 我的讨论
 * 
 */
@ContentView(R.layout.activity_my_discussion_group)
public class MyDiscussionGroupActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Created in initView; the callbacks in initData set it on the list view, so initView must run
     * before initData.
     */
    private GroupAdapter adapter;
    /**
     * Taken in initView and used by getView to inflate rows.
     */
    private LayoutInflater mInflater;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.title_center)
    private View mCenterLayout;
    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;
    @ViewInject(R.id.title_left)
    private ImageView mTitleLeftBtn;
    @ViewInject(R.id.iv_projectimage)
    private ImageView iv_projectimage;
    @ViewInject(R.id.tv_projecttitle)
    private TextView tv_projecttitle;
    /**
     * Shared between the asynchronous callbacks and the adapter; cleared at the start of every
     * load.
     */
    List<GroupInfo> mGroupInfoList = new ArrayList<GroupInfo>();;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = this.getClass().getName();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initData() {
        mGroupInfoList.clear();
        // Progress is shown here and hidden on each exit path below: login failure, id-list
        // failure, an empty list, or the last info reply.
        setCancelable(false);
        showProgress(true);
        // Logging out first makes the login below start from no session, since this method also
        // runs again after a chat returns.
        JMessageClient.logout();
        String id = WCApplication.getInst().getLoginUserId();
        // The chat-service user name is the app's login id with "_jmessage" appended, e.g. id 42
        // logs in as "42_jmessage".
        String userid = id + "_jmessage";
        JMessageClient.login(userid, "000000", new BasicCallback() {

            @Override
            public void gotResult(int code, String message) {
                // A code of 0 means success for each call in this chain; any other code only logs
                // and hides progress.
                if (code == 0) {
                    JMessageClient.getGroupIDList(new GetGroupIDListCallback() {

                        @Override
                        public void gotResult(int code, String message,
                                List<Long> groupIds) {
                            if (0 == code) {
                                // ids still waiting for their group info
                                final Set<Long> mset = new HashSet<Long>();
                                if (groupIds.size() > 0) {
                                    Log.d("glg",
                                            "GroupIDList size:"
                                                    + groupIds.size());

                                    // The set drops duplicate ids, so the load completes once each
                                    // distinct id has been answered.
                                    for (Long groupId1 : groupIds) {
                                        mset.add(groupId1);

                                    }

                                    for (final Long groupId : groupIds) {

                                        // Requests are issued all at once and replies can arrive
                                        // in any order, which is why completion is tracked by the
                                        // set rather than by position.
                                        JMessageClient.getGroupInfo(groupId,
                                                new GetGroupInfoCallback() {

                                                    @Override
                                                    public void gotResult(
                                                            int i,
                                                            String s,
                                                            GroupInfo groupInfo) {
                                                        if (groupInfo != null) {
                                                            Long groupID = new Long(
                                                                    groupInfo
                                                                            .getGroupID());
                                                            // Only the first reply for a requested id is kept; a
                                                            // reply for an id no longer in the set is dropped,
                                                            // which prevents duplicate rows.
                                                            if (mset.contains(groupID)) {
                                                                mset.remove(groupID);
                                                                mGroupInfoList
                                                                        .add(groupInfo);
                                                                Log.d("glg",
                                                                        "mGroupInfoList size:"
                                                                                + mGroupInfoList
                                                                                        .size());
                                                            }
                                                        } else {
                                                            // A failed or empty reply still answers its id.
                                                            mset.remove(groupId);
                                                        }

                                                            Log.d("glg", "mset.size()"
                                                                    + mset.size());
                                                            // Example: ids [7, 3, 5] leave the set empty only
                                                            // after the third reply, and only then are the
                                                            // groups sorted and shown.
                                                            if (mset.size() == 0) {
                                                                showProgress(false);
                                                                  // Sorting happens once, after all replies, so the
                                                                  // row order does not depend on reply order.
                                                                  Comparator comp = new SortComparator();  
                                                                Collections.sort(
                                                                        mGroupInfoList, comp);
                                                                listview.setAdapter(adapter);
                                                                
                                                            }
                                                    }
                                                });
                                    }
                                }
                                else
                                {
                                	
                                    // With no groups the list is cleared and the adapter
                                    // re-attached, so the screen shows an empty list.
                                    Log.d("glg",
                                            "GroupIDList size = 0");
                                    mGroupInfoList.clear();
                                    listview.setAdapter(adapter);
                                    showProgress(false);
                                	
                                }
                            } else {

                                Log.d("glg", "getGroupIDList failed");
                                showProgress(false);
                            }
                        }
                    });
                } else {
                    Log.d("glg", "login failed");
                    showProgress(false);
                }
            }
        });
    }

    private void initView() {
        mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
        mTitleLeftBtn.setVisibility(View.VISIBLE);
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterLayout.setVisibility(View.GONE);
        mCenterTextView.setText(R.string.my_discussion_group);
        adapter = new GroupAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        mInflater = getLayoutInflater();
    }

    @OnClick({ R.id.title_left })
    private void viewOnclick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
        }
    }

    /**
     * Ends the chat-service session whenever the screen leaves view; initData logs in again when
     * it next runs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        JMessageClient.logout();
    }
    
    /**
     * Orders groups by group ID, returning the difference of the two IDs cast to int.
     */
    public class SortComparator implements Comparator {  
        public int compare(Object o1, Object o2) {  
            GroupInfo a = (GroupInfo) o1;  
            GroupInfo b = (GroupInfo) o2;  
            return (int) (a.getGroupID() - b.getGroupID());  
        }  
    }

    /**
     * Rows come straight from mGroupInfoList, and getItemId returns the position.
     */
    class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGroupInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroupInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupInfo mGroupInfo = (GroupInfo) getItem(position);

            String groupDescription = mGroupInfo.getGroupDescription();

            // The project shown in a row is read from the group description by
            // JsonUtil.getProjectInfo. When that yields null, the row's views are cleared.
            ProjectInfo projectInfo = JsonUtil
                    .getProjectInfo(groupDescription);
            ViewHolder holder = null;
            // A recycled row reuses the views stored in its tag instead of looking them up again.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.activity_mydiscussiongroup_item, null);
                holder = new ViewHolder();
                holder.iv_projectimage = (ImageView) convertView
                        .findViewById(R.id.iv_projectimage);
                holder.tv_projecttitle = (TextView) convertView
                        .findViewById(R.id.tv_projecttitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (projectInfo != null) {
                holder.tv_projecttitle.setText(projectInfo.getpN());

                // Cancelling before display stops an earlier image load for a recycled row from
                // finishing into this row.
                ImageLoader.getInstance().cancelDisplayTask(
                        holder.iv_projectimage);
                ImageLoader.getInstance().displayImage(projectInfo.getpImg(),
                        holder.iv_projectimage);
            } else {
                holder.tv_projecttitle.setText("");
                ImageLoader.getInstance().cancelDisplayTask(
                        holder.iv_projectimage);
                holder.iv_projectimage.setImageDrawable(null);
            }

            return convertView;
        }

    }

    class ViewHolder {
        private ImageView iv_projectimage;
        private TextView tv_projecttitle;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position check guards against a tap on an index past the current list size.
        if (adapter != null && position < adapter.getCount()) {
            GroupInfo mGroupInfo = (GroupInfo) adapter.getItem(position);
            if (mGroupInfo != null) {
                String groupDescription = mGroupInfo.getGroupDescription();
                // The description is parsed again here rather than cached; a row whose description
                // yields no project does nothing when tapped.
                ProjectInfo projectInfo = JsonUtil
                        .getProjectInfo(groupDescription);
                if (projectInfo != null) {
                    Intent dgIntente = new Intent(MyDiscussionGroupActivity.this,
                            ChatActivity.class);
                    // Passes the project's fields to the chat screen, along with the chat type and
                    // group-origin flags, both set to 1.
                    dgIntente.putExtra("project_id", projectInfo.getpId());
                    dgIntente.putExtra("project_img", projectInfo.getpImg());
                    dgIntente.putExtra("project_name", projectInfo.getpN());
                    dgIntente.putExtra("project_create_time", projectInfo.getpC());
                    dgIntente.putExtra("project_mjzts", projectInfo.getpM());
                    dgIntente.putExtra("project_raised", projectInfo.getpR());
                    dgIntente.putExtra("chat_type_key", 1);
                    dgIntente.putExtra("chat_discussion_group_from_key", 1);
                    dgIntente.putExtra("project_type", projectInfo.getpT());
                    // Request code 1001 is matched in onActivityResult to reload the group list.
                    startActivityForResult(dgIntente, 1001);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the chat started with 1001 triggers a full reload,
        // including a fresh logout and login.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            initData();
        }
    }
}
