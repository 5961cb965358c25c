/*
 * Exercises the investor tab: paging and refreshing its list, opening an investor and submitting
 * one of the user's projects to him, and which screen the tab's apply button opens for each
 * authentication type and status. Investors and user fields are edited in the server's data before
 * the screens read them.
 */
package com.cydemex.client;

import android.app.Activity;
import android.widget.ListView;

import com.cydemex.client.activity.authentication.RealNameAuthenticationActivity;
import com.cydemex.client.activity.investor.InvestorActivity;
import com.cydemex.client.activity.investor.InvestorDetailsActivity;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.activity.mine.CompanyAuthenticationActivity;
import com.cydemex.client.activity.mine.CompanyInvestorAuthenticationActivity;
import com.cydemex.client.activity.mine.MyProjectActivity;
import com.cydemex.client.activity.mine.PersonInvestorsAuthenticationActivity;
import com.cydemex.client.activity.mine.PersonalAuthenticationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The investors tab, an investor's detail and submitting a project to him, and where "apply" leads. */
public class InvestorTest extends ScreensTest {

    @Test
    public void investorTabPagesAndAsksForLoginToApply() throws Exception {
        JSONArray investors = server.data().getJSONArray("investors");
        // Adds 21 investors on top of those already stored, so the list runs to a second page.
        for (int i = 0; i < 21; i++) {
            investors.put(new JSONObject().put("uid", "4" + i).put("tzrname", "投资人" + i).put("zw", "合伙人")
                    .put("headlogo", "").put("jj", "").put("projects", new JSONArray()));
        }
        Activity tab = tab(2);
        assertTrue(tab instanceof InvestorActivity);
        ListView list = (ListView) tab.findViewById(R.id.investor_list);
        // The first page holds 20 rows.
        assertEquals(20, rows(list).getCount());

        // Tapping the footer appends the next page, bringing the count to 25.
        tap(list.findViewById(R.id.xlistview_footer_content));
        assertEquals(25, rows(list).getCount());

        // Letting go of a pull refreshes the first page and opens no row.
        Activity main = phone.top();
        pullDown(list);
        // The refresh replaces the rows rather than adding to them.
        assertEquals(20, rows(list).getCount());
        assertSame(main, phone.top());

        // While logged out, apply opens the login screen.
        assertTrue(tap(tab.findViewById(R.id.title_right_tv)) instanceof LoginActivity);
    }

    @Test
    public void submittingMyProjectToAnInvestorShowsItUnderHim() throws Exception {
        loggedIn(PHONE);
        Activity tab = tab(2);
        Activity detail = tapRow((ListView) tab.findViewById(R.id.investor_list), 0);
        assertTrue(detail instanceof InvestorDetailsActivity);
        ListView projects = (ListView) detail.findViewById(R.id.investor_project_list);
        // The first investor starts with two projects.
        assertEquals(2, rows(projects).getCount());

        Activity picker = tap(detail.findViewById(R.id.submit_project));
        assertTrue(picker instanceof MyProjectActivity);
        ListView mine = (ListView) picker.findViewById(R.id.ebcf_object_list);
        assertEquals(2, rows(mine).getCount());
        // Row 1 of the picker is e3, as the server check below shows.
        check(mine, 1);
        assertSame(detail, tapBack(picker.findViewById(R.id.submit)));
        deliver(detail, picker);

        // The chosen project is added after the investor's two projects, at index 2.
        assertEquals("e3", server.data().getJSONArray("investors").getJSONObject(0)
                .getJSONArray("projects").getString(2));
        // The detail list grows to three rows after the picker's result is delivered.
        assertEquals(3, rows(projects).getCount());
    }

    @Test
    public void applyGoesByAuthenticationTypeAndStatus() throws Exception {
        loggedIn(PHONE);
        Activity tab = tab(2);
        // Each user_type and user_status pair expects the screen at the same index: type 0 the
        // chooser, type 1 or 2 with status 0 its form, and statuses 1 and 3 for a person or 2 for
        // a company the matching status screen.
        int[][] typeStatus = {{0, 0}, {1, 0}, {2, 0}, {1, 1}, {1, 3}, {2, 2}};
        Class<?>[] screens = {RealNameAuthenticationActivity.class, PersonalAuthenticationActivity.class,
                CompanyAuthenticationActivity.class, PersonInvestorsAuthenticationActivity.class,
                PersonInvestorsAuthenticationActivity.class, CompanyInvestorAuthenticationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            server.user(PHONE).put("user_type", typeStatus[i][0]).put("user_status", typeStatus[i][1]);
            Activity opened = tap(tab.findViewById(R.id.title_right_tv));
            assertEquals("type/status " + typeStatus[i][0] + "/" + typeStatus[i][1],
                    screens[i], opened.getClass());
            // Going back leaves the tab on top for the next case.
            back();
        }
    }
}
