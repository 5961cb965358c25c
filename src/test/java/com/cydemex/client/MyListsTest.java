/*
 * Checks the three lists under the Mine tab: investments, favourites and projects. Each list is
 * split into equity, reward and loan pages, switched by recf_btn and lbcf_btn. Each test seeds or
 * uses the logged-in user's data on the server, works the list, and checks both its rows and what
 * the server then holds. find looks a project up by pid among the server's projects.
 */
package com.cydemex.client;

import android.app.Activity;
import android.widget.ListView;

import com.cydemex.client.activity.ebcf.EBCFPayActivity;
import com.cydemex.client.activity.lbcf.LBCFDetailsActivity;
import com.cydemex.client.activity.mine.MyCollectionActivity;
import com.cydemex.client.activity.mine.MyInvestmentActivity;
import com.cydemex.client.activity.mine.MyProjectActivity;
import com.cydemex.client.activity.recf.ReservePayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Mine: my investments, my favourites and my projects, each with its three kinds. */
public class MyListsTest extends ScreensTest {

    @Test
    public void myInvestmentsOpenThePayScreenOrTheLoanDetail() throws Exception {
        loggedIn(PHONE);
        // One order per kind, with claim ids 900, 901 and 902; the times are in seconds, and stime
        // is an hour after ctime.
        JSONArray orders = server.user(PHONE).getJSONArray("orders");
        String[] projects = {"e1", "r1", "l1"};
        for (int i = 0; i < projects.length; i++) {
            orders.put(new JSONObject().put("claim_id", "90" + i).put("projid", projects[i]).put("acount", 1000)
                    .put("status", 3).put("ctime", System.currentTimeMillis() / 1000)
                    .put("stime", System.currentTimeMillis() / 1000 + 3600));
        }
        Activity list = tap(tab(3).findViewById(R.id.my_investment_layout));
        assertTrue(list instanceof MyInvestmentActivity);

        Activity pay = tapRow((ListView) list.findViewById(R.id.ebcf_object_list), 0);
        assertTrue(pay instanceof EBCFPayActivity);
        // An equity row opens the pay screen and passes the order's claim id as order_id.
        assertEquals("900", pay.getIntent().getStringExtra("order_id"));
        back();
        tap(list.findViewById(R.id.recf_btn));
        pay = tapRow((ListView) list.findViewById(R.id.recf_object_list), 0);
        assertTrue(pay instanceof ReservePayActivity);
        // A reward row opens the reserve pay screen, again with the claim id as order_id.
        assertEquals("901", pay.getIntent().getStringExtra("order_id"));
        back();
        tap(list.findViewById(R.id.lbcf_btn));
        Activity loan = tapRow((ListView) list.findViewById(R.id.lbcf_object_list), 0);
        // A loan row opens the project detail instead, keyed by the project id rather than the
        // order.
        assertTrue(loan instanceof LBCFDetailsActivity);
        assertEquals("l1", loan.getIntent().getStringExtra("project_id_key"));
    }

    @Test
    public void myFavouritesRemoveTheSelectedOnes() throws Exception {
        loggedIn(PHONE);
        // Adds one equity, one reward and two loan projects to the user's favourites.
        server.user(PHONE).getJSONArray("favs").put("e1").put("r1").put("l1").put("l2");
        Activity list = tap(tab(3).findViewById(R.id.my_collection_layout));
        assertTrue(list instanceof MyCollectionActivity);
        ListView equities = (ListView) list.findViewById(R.id.ebcf_object_list);
        assertEquals(2, rows(equities).getCount());
        check(equities, 0);
        check(equities, 1);
        // Both checked equity rows are removed by the title's right button.
        tap(list.findViewById(R.id.title_right));
        assertEquals(0, rows(equities).getCount());

        tap(list.findViewById(R.id.recf_btn));
        assertEquals(1, rows((ListView) list.findViewById(R.id.recf_object_list)).getCount());
        tap(list.findViewById(R.id.lbcf_btn));
        ListView loans = (ListView) list.findViewById(R.id.lbcf_object_list);
        assertEquals(2, rows(loans).getCount());
        check(loans, 1);
        tap(list.findViewById(R.id.title_right));
        assertEquals(1, rows(loans).getCount());
        // Only r1 and l2 remain, in that order, so loan row 1 was l1 and e1 left with the equity
        // rows.
        assertEquals("[\"r1\",\"l2\"]", server.user(PHONE).getJSONArray("favs").toString());
    }

    @Test
    public void myProjectsDeleteOnlyUnsubmittedOnes() throws Exception {
        loggedIn(PHONE);
        Activity list = tap(tab(3).findViewById(R.id.my_project_layout));
        assertTrue(list instanceof MyProjectActivity);
        ListView equities = (ListView) list.findViewById(R.id.ebcf_object_list);
        assertEquals(2, rows(equities).getCount());
        tap(list.findViewById(R.id.title_right));
        // Deleting with nothing checked is refused.
        assertEquals(app.getString(R.string.un_select), toast());
        check(equities, 1);
        tap(list.findViewById(R.id.title_right));
        // Row 1 is e3, a submitted project, so the delete is refused and e3 stays on the server.
        assertEquals("只能删除未提交项目", toast());
        assertNotNull(find("e3"));
        check(equities, 0);
        tap(list.findViewById(R.id.title_right));
        // With row 0 checked, the delete goes through and one equity row is left.
        assertEquals(app.getString(R.string.delete_successful), toast());
        assertEquals(1, rows(equities).getCount());

        tap(list.findViewById(R.id.recf_btn));
        ListView rewards = (ListView) list.findViewById(R.id.recf_object_list);
        check(rewards, 0);
        tap(list.findViewById(R.id.title_right));
        tap(list.findViewById(R.id.lbcf_btn));
        ListView loans = (ListView) list.findViewById(R.id.lbcf_object_list);
        check(loans, 0);
        tap(list.findViewById(R.id.title_right));
        assertEquals(0, rows(loans).getCount());
        // Row 0 on each page was e9, r9 and l9; all three are gone from the server while e3
        // remains.
        for (String pid : new String[]{"e9", "r9", "l9"}) {
            assertNull(pid, find(pid));
        }
        assertNotNull(find("e3"));
    }

    private JSONObject find(String pid) throws Exception {
        JSONArray projects = server.data().getJSONArray("projects");
        for (int i = 0; i < projects.length(); i++) {
            // getString throws JSONException for a project without a pid, so every stored project
            // must carry one.
            if (pid.equals(projects.getJSONObject(i).getString("pid"))) {
                return projects.getJSONObject(i);
            }
        }
        // Gives null when no project has that pid; callers assert on the result.
        return null;
    }
}
