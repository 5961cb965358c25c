/*
 * Checks that a broadcast shaped like a push-service delivery is stored in MessageTable, announced
 * again to MyMessageActivity, and shown in the list that matches its JSON "type". push() sends the
 * broadcast and settles the host, so each test can assert as soon as it returns. find, list, rows
 * and rowText reach into the support fragment tree of the messages screen to count and read rows.
 * Both tests start from mine(), which logs in before opening tab 3.
 */
package com.cydemex.client.mymessage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.activity.mymessage.MyMessageActivity;
import com.cydemex.client.activity.mymessage.MyMessageFragment;
import com.cydemex.client.activity.mymessage.MyProjectFragment;
import com.cydemex.client.activity.mymessage.MyRewardProjectFragment;
import com.cydemex.client.activity.mymessage.MyStockProjectFragment;
import com.cydemex.client.database.MessageTable;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;

import org.junit.Test;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages pushed to the app and the lists of "My messages". */
public class MessagesTest extends HostedTest {

    /**
     * Logs in with PHONE before opening the tab, so every screen reached from here acts for a
     * logged-in user.
     */
    private Activity mine() {
        loggedIn(PHONE);
        return tab(3);
    }

    /** Delivers a pushed message as the push service does: its broadcast with text and extras. */
    private void push(String text, String extras) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, text)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Settling here means callers can assert straight after push returns, with no settle of
        // their own.
        AppHost.settle();
    }

    /**
     * Returns the first fragment of the given type. When there is none, it throws an
     * AssertionError naming the class, so a missing page fails with that name rather than a
     * NullPointerException further on.
     */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getName());
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listview);
    }

    private static int rows(ListView list) {
        // The list's adapter is a HeaderViewListAdapter, so the wrapped adapter's count is used;
        // that way header or footer views are not counted as rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String rowText(ListView list, int id) {
        // Reads child 1 rather than 0, on the assumption that one header view takes child 0; child
        // 1 is then the first data row.
        return ((TextView) list.getChildAt(1).findViewById(id)).getText().toString();
    }

    @Test
    public void messagePushedWhileMessagesShowIsStoredAndTold() {
        Activity messages = tap(mine().findViewById(R.id.my_message_layout));
        assertTrue(messages instanceof MyMessageActivity);
        push("系统维护通知", "{\"type\":2,\"time\":1700000000}");

        Cursor stored = new MessageTable().queryCommonMsg();
        assertEquals(1, stored.getCount());
        stored.close();
        Intent told = null;
        // Keeps the last matching broadcast, so if several were sent, the latest one is checked.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (MyMessageActivity.MESSAGE_RECEIVED_ACTION.equals(sent.getAction())) {
                told = sent;
            }
        }
        assertNotNull(told);
        assertEquals("系统维护通知", told.getStringExtra(MyMessageActivity.KEY_MESSAGE));
    }

    @Test
    public void pushedMessageOfEachTypeLandsInItsList() {
        Activity mine = mine();
        // Types 0, 1 and 2 go to the stock, reward and common lists. The expected project names
        // appear nowhere in the pushed text, so the rows are expected to show names tied to projid
        // e1 and r1.
        push("股权项目有新动态", "{\"type\":0,\"projid\":\"e1\",\"time\":1700000000}");
        push("回报项目有新动态", "{\"type\":1,\"projid\":\"r1\",\"time\":1700000001}");
        push("系统通知", "{\"type\":2,\"time\":1700000002}");

        // The messages screen is opened only after all three pushes, so its lists must come from
        // stored messages.
        Activity messages = tap(mine.findViewById(R.id.my_message_layout));
        List<Fragment> pages = ((FragmentActivity) messages).getSupportFragmentManager().getFragments();
        ListView common = list(find(pages, MyMessageFragment.class));
        assertEquals(1, rows(common));
        assertEquals("系统通知", rowText(common, R.id.tv_sign));

        // The stock and reward lists are child fragments of MyProjectFragment, so they are looked
        // up in its child fragment manager, not the activity's.
        List<Fragment> projects = find(pages, MyProjectFragment.class).getChildFragmentManager().getFragments();
        ListView stock = list(find(projects, MyStockProjectFragment.class));
        assertEquals(1, rows(stock));
        assertEquals("智能社区服务平台", rowText(stock, R.id.project_name));
        ListView reward = list(find(projects, MyRewardProjectFragment.class));
        assertEquals(1, rows(reward));
        assertEquals("便携咖啡机", rowText(reward, R.id.project_name));
    }
}
