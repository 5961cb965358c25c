/*
 * Runs the equity project jobs a user reaches from the equity list on the home tab: the detail
 * screen, lead and follow investing, ordering, paying, pay complete, the interview form and
 * sharing, plus the login and authentication gates in front of them. Each test seeds or edits the
 * hosted server's JSON (projects, the user's balance, pay password, favs and orders, interviews)
 * and then drives the UI through helpers. detail() finds the list row by project id and taps it,
 * order() fills in the amount, ticks the agreement and taps pay, and payWith() types into the
 * password dialog. Checks read both the screens and what the server stored, so one test's steps
 * share the server's orders, balance and status.
 */
package com.cydemex.client.activity.ebcf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.VideoView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.activity.authentication.RealNameAuthenticationActivity;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.bean.ShareInfo;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.view.InputPasswordDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Equity jobs from an equity list row: detail, lead/follow invest, pay, pay complete, interview.
 */
public class EquityTest extends HostedTest {

    // ---------------------------------------------------------------- jobs

    @Test
    public void detailShowsProjectInvestorsTabsFavouriteAndVideo() throws Exception {
        // The video url is built on the hosted server's base so the player's uri can be compared
        // exactly.
        String video = server.baseUrl() + "/video/e1.mp4";
        project("e1").put("video", video);
        loggedIn(PHONE);
        Activity d = detail("e1");
        assertEquals("智能社区服务平台", text(d, R.id.project_name_tv));
        ViewPager pager = (ViewPager) d.findViewById(R.id.project_pic_viewpager).findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        ProgressBar progress = (ProgressBar) d.findViewById(R.id.project_progress);
        // Here the bar holds raw amounts: 120000 raised of a 500000 total, not a percentage.
        assertEquals(120000, progress.getProgress());
        assertEquals(500000, progress.getMax());
        // The days left may read 49 or 50; the pattern accepts both.
        assertTrue(text(d, R.id.end_time_tv).matches("(49|50)天"));
        assertEquals("陈天使", text(d, R.id.collar_cast));
        assertEquals("2人", text(d, R.id.will_person_num));
        assertEquals(View.GONE, d.findViewById(R.id.unlogin).getVisibility());
        // tab() reads the HTML last loaded into the detail WebView, first the default tab and then
        // the team tab after its button is tapped.
        assertTrue(tab(d).contains("平台抽佣与增值服务"));
        tap(d.findViewById(R.id.entrepreneurial_team_btn));
        assertTrue(tab(d).contains("核心团队五人"));
        // The arrow expands the will-invest list, with one child per investor, matching the "2人"
        // count.
        tap(d.findViewById(R.id.arrow));
        LinearLayout will = (LinearLayout) d.findViewById(R.id.will_layout);
        assertEquals(View.VISIBLE, will.getVisibility());
        assertEquals(2, will.getChildCount());

        // Favourite toggles: the first tap adds "e1" to the user's favs on the server, and the
        // second tap removes it again.
        tap(d.findViewById(R.id.details_collection));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(favs().toString().contains("\"e1\""));
        tap(d.findViewById(R.id.details_collection));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(favs().toString().contains("\"e1\""));

        // The shadow records the uri and state: the first play tap starts the video, the second
        // pauses it, and the scaling button asks for landscape.
        ShadowVideoView player = shadowOf((VideoView) d.findViewById(R.id.vv_video));
        tap(d.findViewById(R.id.ib_play));
        assertEquals(video, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        tap(d.findViewById(R.id.ib_play));
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        tap(d.findViewById(R.id.ib_scaling));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
    }

    @Test
    public void investorLeadsFromWillThrow() throws Exception {
        // istzr 2 lets will_throw open the lead form; the test below, without it, lands on
        // authentication instead.
        server.user(PHONE).put("istzr", 2);
        loggedIn(PHONE);
        Activity d = detail("e3");
        Activity invest = tap(d.findViewById(R.id.will_throw));
        assertTrue(invest instanceof LeadOrNormalInvestActivity);
        assertEquals("领投", text(invest, R.id.title_text));
        Activity pay = order(invest, "1000");
        assertTrue(pay instanceof EBCFPayActivity);
        JSONObject o = lastOrder();
        // islt is 1 for a lead order and 2 for a follow order, and claim_id is shown on the pay
        // screen as the order number.
        assertEquals(1, o.getInt("islt"));
        assertEquals(1000, o.getInt("acount"));
        assertEquals(o.getString("claim_id"), text(pay, R.id.ding_dan));
    }

    @Test
    public void followInvestFromPutTheVote() throws Exception {
        loggedIn(PHONE);
        Activity invest = tap(detail("e1").findViewById(R.id.put_the_vote));
        assertEquals("跟投", text(invest, R.id.title_text));
        order(invest, "3000");
        assertEquals(2, lastOrder().getInt("islt"));
    }

    @Test
    public void payWithPayPasswordMarksOrderPaidAndShowsComplete() throws Exception {
        loggedIn(PHONE);
        Activity pay = order(tap(detail("e3").findViewById(R.id.put_the_vote)), "2000");
        // The amounts show one decimal; the available 10000 is the seeded balance, and after
        // paying 2000 the balance is 10000 − 2000 = 8000.
        assertEquals("2000.0元", text(pay, R.id.bond));
        assertEquals("10000.0元", text(pay, R.id.available_amount));
        Activity done = payWith(pay, "123456");
        assertTrue(done instanceof EBCFPayCompleteActivity);
        assertTrue(pay.isFinishing());
        // A paid order has status 2; the refused payments below leave it at 3.
        assertEquals(2, lastOrder().getInt("status"));
        assertEquals(8000.0, server.user(PHONE).getDouble("balance"), 0.001);
        assertEquals(lastOrder().getString("claim_id"), text(done, R.id.ding_dan));
    }

    @Test
    public void payCompleteShowsOrderAndFreshProject() throws Exception {
        loggedIn(PHONE);
        Activity pay = order(tap(detail("e3").findViewById(R.id.put_the_vote)), "50000");
        // The balance is raised only after ordering, so that the 50000 payment is covered.
        server.user(PHONE).put("balance", 60000);
        Activity done = payWith(pay, "123456");
        assertEquals("50000.0元", text(done, R.id.lead_money));
        assertEquals("50000.0元", text(done, R.id.bond));
        assertEquals("200000元", text(done, R.id.xiang_mu_zong_e));
        // The 50000 paid against the project's 200000 total gives 50000 / 200000 = 25%.
        assertEquals("25%", text(done, R.id.investment_probability));
        // Confirm on the complete screen goes back to the project detail.
        assertTrue(tap(done.findViewById(R.id.confirm_btn)) instanceof EBCFDetailsActivity);
    }

    @Test
    public void interviewSendsNameAndPhone() throws Exception {
        loggedIn(PHONE);
        Activity form = tap(detail("e1").findViewById(R.id.details_invetor));
        assertTrue(form instanceof InterviewInvestActivity);
        ((EditText) form.findViewById(R.id.invetor_real_name)).setText("王五");
        ((EditText) form.findViewById(R.id.contact_phone)).setText("13900000000");
        tap(form.findViewById(R.id.submit_btn));
        assertTrue(form.isFinishing());
        assertEquals("提交成功，请等待对方联系", ShadowToast.getTextOfLatestToast());
        JSONArray sent = server.data().getJSONArray("interviews");
        // The newest interview is the last entry, and it carries the name as xm and the project id
        // as projid.
        JSONObject last = sent.getJSONObject(sent.length() - 1);
        assertEquals("王五", last.getString("xm"));
        assertEquals("e1", last.getString("projid"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void loggedOutDetailHidesTabsAndActionsOpenLogin() {
        // No loggedIn call here, so the detail opens logged out.
        Activity d = detail("e3");
        assertEquals(View.VISIBLE, d.findViewById(R.id.unlogin).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ebcf_details_tab_content).getVisibility());
        // Every one of these buttons must start LoginActivity.
        int[] gated = {R.id.unlogin, R.id.will_throw, R.id.put_the_vote, R.id.details_collection,
                R.id.details_customer_service, R.id.details_discussion_group, R.id.details_ping_lun,
                R.id.details_invetor};
        for (int id : gated) {
            // performClick rather than tap, so the login screen is only recorded and not followed,
            // and the loop keeps clicking on the same detail screen.
            d.findViewById(id).performClick();
            Intent next = shadowOf(d).getNextStartedActivity();
            // The button's resource entry name is the failure message, so a failure names the
            // button that did not gate.
            assertEquals(d.getResources().getResourceEntryName(id), LoginActivity.class.getName(),
                    next.getComponent().getClassName());
        }
    }

    @Test
    public void willThrowWithoutInvestorStatusGoesToAuthentication() {
        loggedIn(PHONE);
        Activity next = tap(detail("e3").findViewById(R.id.will_throw));
        assertTrue(next.getClass().getName(), next instanceof RealNameAuthenticationActivity);
    }

    @Test
    public void amountIsCappedAtTotalAndAgreementMustBeTicked() throws Exception {
        loggedIn(PHONE);
        Activity invest = tap(detail("e3").findViewById(R.id.put_the_vote));
        EditText money = (EditText) invest.findViewById(R.id.invest_money);
        // 999999 is cut down to the project's 200000 total as it is typed.
        money.setText("999999");
        assertEquals("200000", money.getText().toString());
        // With the agreement not ticked the tap stays on the form, and no order reaches the
        // server.
        assertSame(invest, tap(invest.findViewById(R.id.pay_btn)));
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.user(PHONE).getJSONArray("orders").length());
        Activity agreement = tap(invest.findViewById(R.id.tv_agreement2));
        // The agreement screen is checked by its class name.
        assertEquals("com.cydemex.client.activity.AgreementActivity", agreement.getClass().getName());
    }

    @Test
    public void orderResultsOneAndFiveAreTold() throws Exception {
        loggedIn(PHONE);
        Activity d = detail("e1");
        Activity invest = tap(d.findViewById(R.id.put_the_vote));
        // 500000 is the total, but only 380000 is left to raise: the backend refuses (1)
        assertSame(invest, order(invest, "500000"));
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        Activity pay = order(invest, "1000");
        assertTrue(pay instanceof EBCFPayActivity);
        // Closing the pay screen leaves the detail on top, with the invest form no longer above
        // it.
        pay.finish();
        assertSame(d, phone.top());
        // an unpaid order for this project is still open (5)
        Activity again = tap(d.findViewById(R.id.put_the_vote));
        // The second order for the same project is refused while the first is unpaid, so the
        // server still holds one order.
        assertSame(again, order(again, "1000"));
        assertEquals("请勿重复提交", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.user(PHONE).getJSONArray("orders").length());
    }

    @Test
    public void payRefusalsAreToldAndLeaveOrderUnpaid() throws Exception {
        loggedIn(PHONE);
        Activity pay = order(tap(detail("e3").findViewById(R.id.put_the_vote)), "2000");
        // 654321 does not match the seeded pay password, so the pay screen stays on top and shows
        // a toast.
        assertSame(pay, payWith(pay, "654321"));
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // A 100 balance is below the 2000 order.
        server.user(PHONE).put("balance", 100);
        assertSame(pay, payWith(pay, "123456"));
        assertEquals("可用余额不足", ShadowToast.getTextOfLatestToast());
        // An empty pay password is refused before the password and balance are checked against it.
        server.user(PHONE).put("paypass", "");
        assertSame(pay, payWith(pay, "123456"));
        assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());
        // After all three refusals the order is still unpaid (status 3) and the balance is still
        // the 100 set above.
        assertEquals(3, lastOrder().getInt("status"));
        assertEquals(100.0, server.user(PHONE).getDouble("balance"), 0.001);
    }

    @Test
    public void interviewNeedsNameAndPhoneAndToldOfFailure() throws Exception {
        loggedIn(PHONE);
        Activity form = tap(detail("e1").findViewById(R.id.details_invetor));
        ((EditText) form.findViewById(R.id.invetor_real_name)).setText("王五");
        tap(form.findViewById(R.id.submit_btn));
        assertEquals("请填写真实姓名和联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.contact_phone)).setText("13900000000");
        // With the token set to "expired" the backend refuses the submission: the form stays open
        // and no interview is stored.
        PreferenceUtils.setPrefString(app, "token", "expired");
        tap(form.findViewById(R.id.submit_btn));
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, server.data().optJSONArray("interviews").length());
    }

    @Test
    public void shareCarriesTheProjectsOwnLink() {
        loggedIn(PHONE);
        Activity d = detail("e1");
        // The share intent is read from the started queue instead of being followed; its desUrl is
        // the project's own link, which ends in its id.
        d.findViewById(R.id.details_share).performClick();
        Intent share = shadowOf(d).getNextStartedActivity();
        ShareInfo info = share.getParcelableExtra("shareInfo");
        assertEquals("http://www.crowdfund.example/share/e1", info.desUrl);
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the equity list row of the project on the home tab, as a user would. */
    private Activity detail(String pid) {
        Activity main = launchToMain();
        Activity home = ((android.app.ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        ListView list = (ListView) home.findViewById(R.id.ebcf_object_list);
        // Rows are built from the adapter by index, and the row's tag_second tag holds the project
        // info that is matched by sprjId.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StockProjectBasicInfo info = (StockProjectBasicInfo) row.getTag(R.id.tag_second);
            if (info != null && pid.equals(info.sprjId)) {
                // The loop index is both the adapter position and the click position, so a header
                // view in this list would shift the row.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                AppHost.settle();
                Activity top = phone.top();
                // A second settle after the new screen is on top lets the work that screen started
                // run before it is returned.
                AppHost.settle();
                return top;
            }
        }
        // Fails with the project id when no row shows it, for example when the project is missing
        // from the list data.
        throw new AssertionError("no row for " + pid);
    }

    /** Types the amount, ticks the agreement and places the order. */
    private Activity order(Activity invest, String amount) {
        ((EditText) invest.findViewById(R.id.invest_money)).setText(amount);
        ((CheckBox) invest.findViewById(R.id.check_agreement2)).setChecked(true);
        // Settles once more after the tap so the order reply is handled before the top screen is
        // returned.
        Activity top = tap(invest.findViewById(R.id.pay_btn));
        AppHost.settle();
        return top;
    }

    /** Taps pay, types the pay password into the dialog and confirms. */
    private Activity payWith(Activity pay, String password) {
        tap(pay.findViewById(R.id.pay_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The pay button must have opened the password dialog; its positive button confirms.
        assertTrue(dialog instanceof InputPasswordDialog);
        ((EditText) dialog.findViewById(R.id.custom_dialog_content)).setText(password);
        ((InputPasswordDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Activity top = phone.top();
        AppHost.settle();
        return top;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String tab(Activity d) {
        WebView web = (WebView) d.findViewById(R.id.ebcf_details_tab_content);
        // String.valueOf turns a missing page into "null", so contains returns false instead of
        // throwing.
        return String.valueOf(shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    private JSONArray favs() throws Exception {
        return server.user(PHONE).getJSONArray("favs");
    }

    private JSONObject project(String pid) throws Exception {
        JSONArray all = server.data().getJSONArray("projects");
        for (int i = 0; i < all.length(); i++) {
            if (pid.equals(all.getJSONObject(i).getString("pid"))) {
                return all.getJSONObject(i);
            }
        }
        // Throws with the pid when the server data has no such project.
        throw new AssertionError(pid);
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray orders = server.user(PHONE).getJSONArray("orders");
        // The newest order is the last one; an empty list makes getJSONObject throw.
        return orders.getJSONObject(orders.length() - 1);
    }

    private static void assertSame(Object expected, Object actual) {
        org.junit.Assert.assertSame(expected, actual);
    }
}
