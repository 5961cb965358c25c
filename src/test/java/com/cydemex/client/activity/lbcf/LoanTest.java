/*
 * Checks the loan project detail screen and the bid screen behind it. The detail screen is opened
 * either by tapping a row of the home tab's loan list or directly with the project id extra. row()
 * switches the home tab to the loan list and matches a laid-out row by its title, while detail()
 * starts the screen straight from the intent. Checks read the view pager content as text through
 * Phone.describe and the audit rows by their icon resource ids, and compare them with the hosted
 * server's project and user data.
 */
package com.cydemex.client.activity.lbcf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.host.HostedTest;
import com.cydemex.client.host.Phone;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loan projects: the detail screen from the loan list, and bidding. */
public class LoanTest extends HostedTest {

    @Test
    public void listRowOpensDetailWithBorrowerAuditFavouriteAndBid() throws Exception {
        loggedIn(PHONE);
        Activity d = row("门店装修周转借款");
        assertTrue(d instanceof LBCFDetailsActivity);
        assertEquals("门店装修周转借款", text(d, R.id.project_name));
        // 200000 in all, 80000 of it raised
        assertEquals("\u00A520.0万", text(d, R.id.bid_total));
        assertEquals("40.0%", text(d, R.id.completed_tv));
        assertEquals(40, ((ProgressBar) d.findViewById(R.id.project_progress)).getProgress());
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.project_progress)).getMax());
        assertEquals("\u00A512.0万", text(d, R.id.surplus_money_tv));
        String info = Phone.describe(d.findViewById(R.id.viewpager_content));
        assertTrue(info, info.contains("王老板") && info.contains("本科") && info.contains("30-50万"));
        // A value already given in 万 must not get the unit twice.
        assertFalse(info, info.contains("万万"));
        // 借款描述是项目的 brief
        assertTrue(info, info.contains("餐饮门店装修，六个月内还清。"));

        tap(d.findViewById(R.id.audit_status_btn));
        ViewGroup audit = (ViewGroup) d.findViewById(R.id.viewpager_content);
        // One header row plus five audit entries for this borrower; the company borrower below has
        // three.
        assertEquals(1 + 5, audit.getChildCount());
        // Each audit row is read by the resource id of its icon drawable, either pass or no_pass.
        assertEquals(R.drawable.pass, icon(audit.getChildAt(1)));
        assertEquals(R.drawable.no_pass, icon(audit.getChildAt(4)));
        tap(d.findViewById(R.id.bid_record_btn));
        // The bid record tab replaces the pager content with one row per bid, two here.
        assertEquals(2, audit.getChildCount());
        String bids = Phone.describe(audit);
        assertTrue(bids, bids.contains("刘跟投") && bids.contains("50000元") && bids.contains("陈天使") && bids.contains("30000元"));
        assertTrue(d.findViewById(R.id.bid_record_btn).isSelected());

        tap(d.findViewById(R.id.details_collection));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.user(PHONE).getJSONArray("favs").toString().contains("\"l1\""));

        Activity bid = tap(d.findViewById(R.id.i_want_to_bid));
        assertTrue(bid instanceof WillBidActivity);
        assertEquals("门店装修周转借款", text(bid, R.id.project_name));
        // The bid screen shows the remaining amount as a plain number, 120000.
        assertEquals("120000", text(bid, R.id.surplus_money));
    }

    @Test
    public void companyBorrowerShowsCompanyRowsAndItsAuditList() {
        // No login here; the detail still shows the company rows.
        Activity d = detail("l2");
        String info = Phone.describe(d.findViewById(R.id.viewpager_content));
        assertTrue(info, info.contains("示例农机合作社") && info.contains("从事农机租赁与农业服务。"));
        tap(d.findViewById(R.id.audit_status_btn));
        ViewGroup audit = (ViewGroup) d.findViewById(R.id.viewpager_content);
        assertEquals(1 + 3, audit.getChildCount());
        assertEquals(R.drawable.no_pass, icon(audit.getChildAt(3)));
    }

    @Test
    public void loggedOutActionsOpenLogin() {
        Activity d = detail("l1");
        Activity top = tap(d.findViewById(R.id.i_want_to_bid));
        assertTrue(top instanceof LoginActivity);
        // Closing login brings the detail back for the next gated tap.
        phone.top().finish();
        top = tap(d.findViewById(R.id.details_collection));
        assertTrue(top instanceof LoginActivity);
        // The logged-out favourite tap leaves the user's favs on the server without l1.
        assertFalse(server.user(PHONE).optJSONArray("favs").toString().contains("\"l1\""));
    }

    @Test
    public void bidShowsCompletionOnlyForAPositiveAmount() {
        loggedIn(PHONE);
        Activity bid = tap(detail("l1").findViewById(R.id.i_want_to_bid));
        ((TextView) bid.findViewById(R.id.bid_amount)).setText("0");
        tap(bid.findViewById(R.id.pay_btn));
        assertEquals("请输入大于0的金额或数量", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bid.findViewById(R.id.bid_complete_layout).getVisibility());

        ((TextView) bid.findViewById(R.id.bid_amount)).setText("500");
        tap(bid.findViewById(R.id.pay_btn));
        assertEquals(View.VISIBLE, bid.findViewById(R.id.bid_complete_layout).getVisibility());
        assertEquals(View.GONE, bid.findViewById(R.id.bid_pay_layout).getVisibility());
        // 500 is shown on the completion layout with one decimal, and the pay layout is hidden.
        assertEquals("500.0", text(bid, R.id.bid_complete_money));
        tap(bid.findViewById(R.id.confirm_btn));
        assertTrue(bid.isFinishing());
    }

    @Test
    public void aLoanPastItsFundingPeriodShowsNoTimeLeft() throws Exception {
        JSONArray projects = server.data().getJSONArray("projects");
        for (int i = 0; i < projects.length(); i++) {
            if ("l1".equals(projects.getJSONObject(i).optString("pid"))) {
                // A 3-day funding period for a project opened 5 days ago is over, so the time left
                // reads zero days and zero hours.
                projects.getJSONObject(i).put("mjts", 3); // opened 5 days ago
            }
        }
        assertEquals("剩余0天0小时", text(detail("l1"), R.id.investment_probability));
    }

    /** The loan tab of the home page, then a tap on the row that shows the project's name. */
    private Activity row(String name) {
        Activity main = launchToMain();
        Activity home = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        tap(home.findViewById(R.id.lbcf_btn));
        ListView list = (ListView) home.findViewById(R.id.lbcf_object_list);
        // Only the laid-out child rows are searched, so the list position comes from
        // getPositionForView; the id passed is 0.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.project_name);
            if (title != null && name.contentEquals(title.getText())) {
                list.performItemClick(row, list.getPositionForView(row), 0);
                return settleScreens();
            }
        }
        // On failure the message lists everything the list shows.
        throw new AssertionError("no row " + name + ":\n" + Phone.describe(list));
    }

    /** The detail screen as the list rows, search and my projects open it. */
    private Activity detail(String pid) {
        // "project_id_key" is the extra that carries the project id.
        return open(LBCFDetailsActivity.class, new Intent().putExtra("project_id_key", pid));
    }

    private static int icon(View auditRow) {
        ImageView image = (ImageView) auditRow.findViewById(R.id.text_value1);
        // The shadow gives the resource id the drawable was created from, which is compared
        // against R.drawable values.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
