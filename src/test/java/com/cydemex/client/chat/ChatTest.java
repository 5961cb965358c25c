/*
 * Drives the discussion-group, customer-service and comment screens through the hosted app, acting
 * on their views and then checking two things: the rows held by each screen's message-list adapter
 * and the records the fake server keeps in server.data(). Chat-group state is queried by logging
 * the chat client in as an admin user, listing groups and matching a group's name against a
 * project id. The helpers for that wait for the client's callbacks with AppHost.settle(). The
 * remaining helpers unwrap list adapters, click cells in the face grids and build message and
 * comment JSON.
 */
package com.cydemex.client.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.model.ChatStore;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.chat.ChatActivity;
import com.cydemex.client.activity.chat.CommentsActivity;
import com.cydemex.client.activity.chat.CommentsCommentsActivity;
import com.cydemex.client.activity.ebcf.EBCFDetailsActivity;
import com.cydemex.client.activity.mine.MyDiscussionGroupActivity;
import com.cydemex.client.bean.CommentInfo;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;
import com.cydemex.client.view.MsgListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A project's discussion group, leaving it, faces, customer service, comments, replies
 * and my discussion groups. The chat service stand-in (ChatStore) keeps its state for the whole
 * run, so each test that uses a group has a project of its own: e1 chat, e2 leave, e3 my groups,
 * e4 joining a group made elsewhere.
 */
public class ChatTest extends HostedTest {

    /**
     * Chat user name expected for the logged-in phone user inside a group; the membership checks
     * compare the names the service lists against it.
     */
    private static final String ME = "10001_jmessage";

    // ------------------------------------------------------------------ jobs

    @Test
    public void discussionGroupChatsWithMembers() throws Exception {
        Activity details = details("e1");
        // The title's right view is the leave control that the next test taps, so it must be
        // enabled once the screen is open.
        Activity chat = tap(details.findViewById(R.id.details_discussion_group));
        assertTrue(chat instanceof ChatActivity);
        assertTrue(chat.findViewById(R.id.title_right_tv).isEnabled());
        assertEquals("智能社区服务平台", text(chat, R.id.project_name));

        type(chat, "大家好[f001]");
        tap(chat.findViewById(R.id.send));
        // Each sent group message is also posted to the server's "chats" list, and its cid field
        // carries the chat group id, which the test then uses to post as another member.
        JSONObject mirrored = server.data().getJSONArray("chats").getJSONObject(0);
        assertEquals("大家好[f001]", mirrored.getString("content"));
        assertEquals("e1", mirrored.getString("projid"));
        long groupId = Long.parseLong(mirrored.getString("cid"));

        // Settling lets the chat client deliver the incoming message to the open screen before its
        // rows are read.
        ChatStore.sendAs("friend_jmessage", groupId, member("你好"));
        AppHost.settle();
        assertEquals(list("大家好[f001]", "你好"), rows(chat));

        // Twenty more messages bring the group to 22. On reopening, only the newest 18 are shown,
        // so 大家好[f001], 你好, m1 and m2 are left out and m3 is the first row.
        for (int i = 1; i <= 20; i++) {
            ChatStore.sendAs("friend_jmessage", groupId, member("m" + i));
        }
        tap(chat.findViewById(R.id.title_left));
        chat = tap(details.findViewById(R.id.details_discussion_group));
        // 再次进入：最新 18 条，组 id 报给后台
        assertEquals(18, rows(chat).size());
        assertEquals("m3", rows(chat).get(0));
        assertEquals(String.valueOf(groupId), server.data().getJSONObject("groups").getString("e1"));
        ((MsgListView.IXListViewListener) chat).onRefresh();
        List<String> all = rows(chat);
        assertEquals(22, all.size());
        assertEquals(list("大家好[f001]", "你好", "m1", "m2", "m3"), all.subList(0, 5));
    }

    @Test
    public void leavingTheGroupDropsItFromMyGroups() throws Exception {
        loggedIn(PHONE);
        Activity main = launchToMain();
        // Main is kept open so that my groups can be read from its tab afterwards.
        Activity details = open(EBCFDetailsActivity.class, detailsExtras("e2"));
        Activity chat = tap(details.findViewById(R.id.details_discussion_group));
        assertTrue(members("e2").contains(ME));

        // Leaving ends the chat with RESULT_OK, and tap returns whatever is now on top, which must
        // be the details screen it came from.
        Activity back = tap(chat.findViewById(R.id.title_right_tv));
        assertTrue(chat.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        assertEquals(details, back);
        assertFalse(members("e2").contains(ME));
        assertFalse(myGroupNames(main).contains("基层诊所云系统"));
    }

    @Test
    public void facesAreInsertedFromTheirPages() {
        // The customer-service entry opens a chat screen that has the same face panel.
        Activity chat = tap(details("e1").findViewById(R.id.details_customer_service));
        View panel = chat.findViewById(R.id.face_ll);
        tap(chat.findViewById(R.id.face_switch_btn));
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewPager pager = (ViewPager) chat.findViewById(R.id.face_pager);
        assertEquals(6, pager.getAdapter().getCount());

        // The expected codes place page 1 cell 0 at f020, twenty past where page 0 cell 0 sits, so
        // cell 3 of page 0 gives f003.
        face(pager, 0, 3);
        face(pager, 1, 0);
        assertEquals("[f003][f020]", text(chat, R.id.input));

        // 返回键先收起表情面板
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key only hides the open face panel, and the screen stays.
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void customerServiceConversation() throws Exception {
        Activity chat = tap(details("e1").findViewById(R.id.details_customer_service));
        // This layout is visible only in customer-service mode; clicking it further down starts a
        // dial intent.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.customer_service_layout).getVisibility());
        type(chat, "请问何时开放认购？");
        tap(chat.findViewById(R.id.send));
        assertEquals(list("请问何时开放认购？"), rows(chat));
        // Customer-service messages are posted to the server's "services" list rather than
        // "chats".
        JSONObject sent = server.data().getJSONArray("services").getJSONObject(0);
        assertEquals("e1", sent.getString("projid"));

        chat.findViewById(R.id.customer_service_layout).performClick();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void commentsOfAProject() throws Exception {
        // Comments are listed newest first.
        Activity comments = tap(details("e1").findViewById(R.id.details_ping_lun));
        assertTrue(comments instanceof CommentsActivity);
        assertEquals(list("已经领投，欢迎大家跟投。", "团队介绍很详细，期待上线。"), rows(comments));

        type(comments, "期待上线");
        tap(comments.findViewById(R.id.send));
        assertEquals("期待上线", rows(comments).get(0));
        JSONObject posted = last(server.data().getJSONArray("comments"));
        assertEquals("期待上线", posted.getString("content"));
        assertEquals("e1", posted.getString("projid"));
        // An empty parent marks a top-level comment, not a reply.
        assertEquals("", posted.getString("parent"));
    }

    @Test
    public void repliesToAComment() throws Exception {
        Activity comments = tap(details("e1").findViewById(R.id.details_ping_lun));
        ListView list = (ListView) comments.findViewById(R.id.msg_listView);
        // 第 2 行（表头之后）是最早的评论 cid 1
        list.performItemClick(null, 2, 2);
        // The item click starts the replies screen; top() returns it, and settling lets it load
        // its replies.
        Activity replies = phone.top();
        AppHost.settle();
        assertTrue(replies instanceof CommentsCommentsActivity);
        // textView2 shows the content of the comment being replied to.
        assertEquals("团队介绍很详细，期待上线。", text(replies, R.id.textView2));
        assertEquals(list("谢谢支持！"), rows(replies));

        type(replies, "同感");
        tap(replies.findViewById(R.id.send));
        assertEquals(list("同感", "谢谢支持！"), rows(replies));
        JSONObject posted = last(server.data().getJSONArray("comments"));
        // The reply's parent is the cid of the tapped comment.
        assertEquals("1", posted.getString("parent"));
        assertEquals("e1", posted.getString("projid"));
    }

    @Test
    public void myDiscussionGroupsOpenTheirChats() throws Exception {
        loggedIn(PHONE);
        Activity main = launchToMain();
        Activity details = open(EBCFDetailsActivity.class, detailsExtras("e3"));
        // Opening the e3 chat and backing out of it is enough to put e3 into my groups.
        tap(tap(details.findViewById(R.id.details_discussion_group)).findViewById(R.id.title_left));

        // Tab 3 is the screen holding the my-discussion-group entry.
        Activity mine = tab(main, 3);
        Activity groups = tap(mine.findViewById(R.id.my_discussion_group_layout));
        assertTrue(groups instanceof MyDiscussionGroupActivity);
        ListView list = (ListView) groups.findViewById(R.id.listview);
        int row = myGroupNames(list).indexOf("亲子阅读空间");
        assertTrue(row >= 0);
        // The adapter index is passed as the list position, which matches only while no header
        // rows come before the items.
        list.performItemClick(null, row, row);
        Activity chat = phone.top();
        AppHost.settle();
        assertTrue(chat instanceof ChatActivity);
        assertEquals("亲子阅读空间", text(chat, R.id.project_name));
        assertTrue(chat.findViewById(R.id.title_right_tv).isEnabled());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void commentPagesAnchorOnRealComments() throws Exception {
        JSONArray stored = server.data().getJSONArray("comments");
        // Adds c1..c25 for e2 with cids 501..525, so a higher cid means a newer comment.
        for (int i = 1; i <= 25; i++) {
            stored.put(comment(String.valueOf(500 + i), "e2", "c" + i));
        }
        Activity comments = open(CommentsActivity.class, commentExtras("e2"));
        loggedIn(PHONE);
        // The first page holds 20 rows, newest first: c25 down to c6.
        assertEquals(20, rows(comments).size());
        assertEquals("c25", rows(comments).get(0));

        // 加载更多：最后一行之前的更早评论接在后面
        tap(comments.findViewById(R.id.xlistview_footer_content));
        // Loading more appends c5..c1 after c6, for 25 rows.
        assertEquals(25, rows(comments).size());
        assertEquals("c1", rows(comments).get(24));

        // 下拉：跳过本地占位行，以最新的真实评论为锚点，只取更新的
        type(comments, "我的评论");
        tap(comments.findViewById(R.id.send));
        stored.put(comment("999999", "e2", "别人的新评论"));
        ((MsgListView.IXListViewListener) comments).onRefresh();
        AppHost.settle();
        List<String> rows = rows(comments);
        // The 28 rows are the 25 already shown, the local row for 我的评论, and the two server
        // comments newer than c25 (the posted 我的评论 and 别人的新评论). That puts c25 at index 3.
        assertEquals(28, rows.size());
        assertEquals("别人的新评论", rows.get(0));
        assertEquals("c25", rows.get(3));
    }

    @Test
    public void serviceMessagesPageAroundTheirEnds() throws Exception {
        loggedIn(PHONE);
        JSONArray stored = server.data().getJSONArray("services");
        for (int i = 1; i <= 25; i++) {
            // Uses the same cids 501..525 as the comment test, but in the "services" list and for
            // project e3.
            stored.put(comment(String.valueOf(500 + i), "e3", "s" + i).put("uid", "10001"));
        }
        // chat_type_key 0 opens the chat screen in customer-service mode; 1 opens the group mode
        // used further down.
        Intent extras = new Intent().putExtra("chat_type_key", 0).putExtra("project_id", "e3")
                .putExtra("project_type", 0);
        Activity chat = open(ChatActivity.class, extras);
        // The first page holds the newest 20 in time order, s6..s25.
        assertEquals("s6", rows(chat).get(0));
        assertEquals("s25", rows(chat).get(19));

        // 下拉：第一行之前的更早消息，按时间顺序放在前面
        ((MsgListView.IXListViewListener) chat).onRefresh();
        AppHost.settle();
        // Refresh puts s1..s5 before s6, for 25 rows.
        assertEquals(25, rows(chat).size());
        assertEquals(list("s1", "s2"), rows(chat).subList(0, 2));

        // 发送后只取最后一行之后的新消息
        type(chat, "新问题");
        tap(chat.findViewById(R.id.send));
        // After sending, only messages after s25 are fetched, so just the new question is added,
        // at index 25.
        assertEquals(26, rows(chat).size());
        assertEquals("新问题", rows(chat).get(25));
    }

    @Test
    public void joiningAGroupMadeElsewhere() throws Exception {
        // The group is created and given a message before the user logs in, so it exists before
        // this phone ever opens the chat.
        long groupId = adminGroup("e4");
        ChatStore.sendAs("friend_jmessage", groupId, member("早到的消息"));
        // The server starts with a group id for e4 that differs from the real one.
        server.data().getJSONObject("groups").put("e4", "1");
        loggedIn(PHONE);
        assertFalse(members("e4").contains(ME));

        Activity chat = open(ChatActivity.class, new Intent().putExtra("chat_type_key", 1)
                .putExtra("project_id", "e4").putExtra("project_name", "生态果园直供")
                .putExtra("project_type", 0));
        // Opening the group chat joins the user to the existing group and shows the message
        // already in it.
        assertTrue(members("e4").contains(ME));
        assertEquals(list("早到的消息"), rows(chat));
        assertTrue(chat.findViewById(R.id.title_right_tv).isEnabled());
        // 后台记录的旧组 id 换成现在的
        assertEquals(String.valueOf(groupId), server.data().getJSONObject("groups").getString("e4"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        loggedIn(PHONE);
        Activity comments = open(CommentsActivity.class, commentExtras("e1"));
        int before = server.data().getJSONArray("comments").length();
        // Send starts disabled with empty input, yet a tap still shows the not-empty toast.
        // Nothing is posted, and only the two seeded comments are listed.
        assertFalse(comments.findViewById(R.id.send).isEnabled());
        tap(comments.findViewById(R.id.send));
        assertEquals(comments.getString(R.string.content_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.data().getJSONArray("comments").length());
        assertEquals(2, rows(comments).size());
    }

    @Test
    public void faceDeleteKeyRemovesWholeFaceBeforeTheCursor() {
        loggedIn(PHONE);
        Activity chat = open(ChatActivity.class, new Intent().putExtra("chat_type_key", 0)
                .putExtra("project_id", "e1"));
        tap(chat.findViewById(R.id.face_switch_btn));
        ViewPager pager = (ViewPager) chat.findViewById(R.id.face_pager);
        EditText input = (EditText) chat.findViewById(R.id.input);
        input.setText("ab");
        // With the cursor between a and b, each face goes in at the cursor and the cursor moves
        // past it, so the two faces keep their order.
        input.setSelection(1);
        face(pager, 0, 3);
        face(pager, 0, 4);
        assertEquals("a[f003][f004]b", input.getText().toString());

        // Cell NUM of a page acts as delete. It removes a whole [fNNN] token before the cursor,
        // then a plain character (a), and does nothing at the start of the text.
        face(pager, 0, WCApplication.NUM);
        assertEquals("a[f003]b", input.getText().toString());
        face(pager, 0, WCApplication.NUM);
        assertEquals("ab", input.getText().toString());
        face(pager, 0, WCApplication.NUM);
        assertEquals("b", input.getText().toString());
        face(pager, 0, WCApplication.NUM);
        assertEquals("b", input.getText().toString());

        // A closing bracket with no opening one before it goes alone.
        input.setText("a]");
        input.setSelection(2);
        face(pager, 0, WCApplication.NUM);
        assertEquals("a", input.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private Activity details(String projectId) {
        loggedIn(PHONE);
        launchToMain();
        return open(EBCFDetailsActivity.class, detailsExtras(projectId));
    }

    /** As MyStockProjectFragment opens a stock project's details. */
    private static Intent detailsExtras(String projectId) {
        return new Intent().putExtra(EBCFDetailsActivity.VALUE_TYPE_KEY, 1)
                .putExtra(EBCFDetailsActivity.PROJECT_ID_KEY, projectId);
    }

    /** As LBCFDetailsActivity opens comments. */
    private static Intent commentExtras(String projectId) {
        return new Intent().putExtra("project_id", projectId).putExtra("project_img", "")
                .putExtra("project_name", projectId);
    }

    /**
     * Goes through tab 3 and opens a fresh groups screen on each call, so the names reflect the
     * current state of the groups.
     */
    private List<String> myGroupNames(Activity main) {
        Activity groups = tap(tab(main, 3).findViewById(R.id.my_discussion_group_layout));
        return myGroupNames((ListView) groups.findViewById(R.id.listview));
    }

    /**
     * Builds each row's view through the adapter's getView, so names are read even for rows not
     * laid out on screen.
     */
    private static List<String> myGroupNames(ListView list) {
        List<String> names = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_projecttitle)).getText().toString());
        }
        return names;
    }

    /** The rows' texts of the screen's message list, top to bottom. */
    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.msg_listView);
        // The message list wraps its adapter with header and footer views; reading the wrapped
        // adapter keeps them out of the rows and their positions.
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((CommentInfo) adapter.getItem(i)).content);
        }
        return texts;
    }

    private static void face(ViewPager pager, int page, int cell) {
        pager.setCurrentItem(page);
        AppHost.settle();
        // Settling after the page change lets the pager create the page's grid; the grid is then
        // taken as the child at the page index.
        GridView grid = (GridView) pager.getChildAt(page);
        grid.performItemClick(null, cell, cell);
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> list(String... texts) {
        List<String> l = new ArrayList<String>();
        for (String t : texts) {
            l.add(t);
        }
        return l;
    }

    private static JSONObject last(JSONArray array) throws Exception {
        // Throws JSONException when the array is empty, since the index becomes -1.
        return array.getJSONObject(array.length() - 1);
    }

    /** A message as another member's phone sends it. */
    private static String member(String text) throws Exception {
        // The payload is a JSON string with message, nickName and imgUrl, sent as the message
        // text.
        return new JSONObject().put("message", text).put("nickName", "朋友").put("imgUrl", "").toString();
    }

    private static JSONObject comment(String cid, String projectId, String text) throws Exception {
        // hftime is in seconds, not milliseconds.
        return new JSONObject().put("cid", cid).put("projid", projectId).put("parent", "")
                .put("uid", "20001").put("uname", "陈天使").put("tx", "").put("content", text)
                .put("hftime", System.currentTimeMillis() / 1000);
    }

    /** The chat users in the project's group, as the service lists them. */
    private List<String> members(String projectId) {
        final List<String> names = new ArrayList<String>();
        long groupId = groupOf(projectId);
        // groupOf logs the chat client out and back in as admin, so after this call the chat
        // client is no longer logged in as the phone user.
        JMessageClient.getGroupMembers(groupId, new GetGroupMembersCallback() {
            @Override
            public void gotResult(int code, String desc, List<UserInfo> members) {
                for (UserInfo user : members) {
                    names.add(user.getUserName());
                }
            }
        });
        // Settling runs the queued callback; if it never runs, the list comes back empty.
        AppHost.settle();
        return names;
    }

    private long groupOf(final String projectId) {
        // A one-element array lets the callbacks store the id. It stays 0 when no group's name
        // equals the project id.
        final long[] found = new long[1];
        JMessageClient.logout();
        JMessageClient.login("admin", "000000", new BasicCallback() {
            @Override
            public void gotResult(int code, String desc) {
                JMessageClient.getGroupIDList(new cn.jpush.im.android.api.callback.GetGroupIDListCallback() {
                    @Override
                    public void gotResult(int code, String desc, List<Long> ids) {
                        for (final Long id : ids) {
                            JMessageClient.getGroupInfo(id, new cn.jpush.im.android.api.callback.GetGroupInfoCallback() {
                                @Override
                                public void gotResult(int code, String desc,
                                        cn.jpush.im.android.api.model.GroupInfo info) {
                                    // adminGroup names a group after its project id, which is why
                                    // comparing the name finds the group.
                                    if (projectId.equals(info.getGroupName())) {
                                        found[0] = id;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        AppHost.settle();
        return found[0];
    }

    /** A group for the project made by the service's admin, as another phone would have. */
    private static long adminGroup(final String projectId) {
        // The group description is a JSON object holding the project id under pId.
        final long[] id = new long[1];
        JMessageClient.logout();
        JMessageClient.login("admin", "000000", new BasicCallback() {
            @Override
            public void gotResult(int code, String desc) {
                JMessageClient.createGroup(projectId, "{\"pId\":\"" + projectId + "\"}", new CreateGroupCallback() {
                    @Override
                    public void gotResult(int code, String desc, long groupId) {
                        id[0] = groupId;
                    }
                });
            }
        });
        AppHost.settle();
        // Logs out again so that the login that follows starts from no signed-in chat user.
        JMessageClient.logout();
        return id[0];
    }
}
