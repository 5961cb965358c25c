/*
 * Robolectric tests cover reward projects from list row to paid order, against a fake backend
 * whose per-user state (favs, orders, addresses, balance) the assertions read back through
 * server.user(PHONE). The helpers follow the app's own path: detail opens a project's detail
 * screen by id, and support finds a tier's button, which reserve taps to reach the reserve screen.
 * The reserve pay button places an order and opens the pay screen, where payWith types the pay
 * password into its dialog and confirms it. returnResult delivers a finished screen's result by
 * hand. Tests that change backend data do it before opening the screen they check.
 */
package com.cydemex.client.activity.recf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.activity.mine.AddNewAddressActivity;
import com.cydemex.client.activity.mine.MyRECFReserveDetailsActivity;
import com.cydemex.client.activity.mine.ReceivingAddressActivity;
import com.cydemex.client.bean.RewardProjectGoodInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;
import com.cydemex.client.host.Phone;
import com.cydemex.client.view.InputPasswordDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reward projects: detail, reserving a tier, paying the order, the paid order, addresses. */
public class RewardTest extends HostedTest {

    // ---------------------------------------------------------------- the jobs

    @Test
    public void listRowOpensDetailWithTiersAndSupportOpensReserve() {
        loggedIn(PHONE);
        Activity home = homeRewardTab();
        ListView list = (ListView) home.findViewById(R.id.recf_object_list);
        // the advert bar above the rows (after the pull header) is a header: a tap on it opens nothing
        Activity main = top();
        // Position 1 is the advert bar. The top screen is unchanged after the click, so a tap on
        // that header opens nothing.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(main, top());
        View row = row(list, R.id.project_name, "便携咖啡机");
        // The row's tag under tag_second holds the RewardProjectInfo the row was built from.
        assertTrue(((RewardProjectInfo) row.getTag(R.id.tag_second)).rprjImageUrl.endsWith("/img/r1_1.png"));
        // getPositionForView gives the adapter position, headers included, as a real tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity d = top();

        assertEquals("便携咖啡机", text(d, R.id.project_name_tv));
        assertEquals("¥4718.0", text(d, R.id.target_tv));
        assertTrue(text(d, R.id.end_time_tv).startsWith("剩余22天"));
        // The description HTML is handed to the WebView as data, and the shadow keeps the last
        // data loaded that way.
        String html = shadowOf((WebView) d.findViewById(R.id.recf_details_tab_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("手压式便携咖啡机"));
        ViewGroup tiers = (ViewGroup) d.findViewById(R.id.good_message_layout);
        assertEquals(2, tiers.getChildCount());
        // Phone.describe flattens the tier view's text, and that text is the failure message.
        String second = Phone.describe(tiers.getChildAt(1));
        assertTrue(second, second.contains("双人档") && second.contains("¥369") && second.contains("剩余1份"));

        Activity reserve = tap(support(d, 0));
        assertTrue(reserve instanceof ReserveActivity);
        assertEquals("尝鲜档", text(reserve, R.id.project_name_tv));
    }

    @Test
    public void commonwealFromTheBannerShowsItsTiersAndKeepsItsFavourite() throws Exception {
        loggedIn(PHONE);
        Activity home = homeRewardTab();
        // The commonweal entry is found inside the list view.
        Activity d = tap(home.findViewById(R.id.recf_object_list).findViewById(R.id.public_welfare));
        assertTrue(d instanceof RECFDetailsActivity);
        assertEquals("山区小学图书角", text(d, R.id.project_name_tv));
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.good_message_layout)).getChildCount());
        tap(d.findViewById(R.id.details_collection));
        // The favourite is stored by id in the user's favs on the backend.
        assertTrue(server.user(PHONE).getJSONArray("favs").toString().contains("\"g1\""));
    }

    @Test
    public void reserveTakesTheOrderWithTheDefaultAddressAndOpensPay() throws Exception {
        loggedIn(PHONE);
        Activity reserve = reserve("r1", 0);
        // a2 is the default, the second of the list
        assertEquals("北京市海淀区示例街8号", text(reserve, R.id.address));
        // The pay button on the reserve screen places the order before the pay screen opens. The
        // order's claim_id is passed on as the order_id extra.
        Activity pay = tap(reserve.findViewById(R.id.pay_btn));
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay instanceof ReservePayActivity);
        JSONObject order = lastOrder();
        assertEquals("s11", order.getString("sid"));
        assertEquals("a2", order.getJSONObject("adress").getString("id"));
        assertEquals(order.getString("claim_id"), pay.getIntent().getStringExtra("order_id"));
    }

    @Test
    public void payWithThePayPasswordOpensPayComplete() throws Exception {
        loggedIn(PHONE);
        Activity pay = tap(reserve("r1", 0).findViewById(R.id.pay_btn));
        // Tier 0 of r1 costs 199, and the 10000 balance covers it, so nothing is left to pay. The
        // pay screen shows that amount with two decimals.
        assertEquals("199.0元", text(pay, R.id.total_money));
        assertEquals("10000.0元", text(pay, R.id.available_amount));
        assertEquals("0.00元", text(pay, R.id.also_need_to_pay));

        // After paying, the order's status is 2 and the balance drops by the price. The pay screen
        // finishes and the complete screen is returned.
        Activity done = payWith(pay, PASSWORD);
        assertTrue(done instanceof ReservePayCompleteActivity);
        assertTrue(pay.isFinishing());
        assertEquals(2, lastOrder().getInt("status"));
        assertEquals(10000.0 - 199, server.user(PHONE).getDouble("balance"), 0.001);
        assertEquals("便携咖啡机", text(done, R.id.project_name_tv));
    }

    @Test
    public void aPaidOrderOpensStraightOnPayCompleteWithItsDelivery() throws Exception {
        loggedIn(PHONE);
        Activity reserve = reserve("r2", 0);
        // Quantity starts at 1, so one plus makes 2. At the unit price of 68.0 shown below, the
        // total is 136.0.
        tap(reserve.findViewById(R.id.plus));
        Activity pay = tap(reserve.findViewById(R.id.pay_btn));
        payWith(pay, PASSWORD);
        // Delivery fields are written onto the stored order after payment. extime is in seconds.
        lastOrder().put("exnum", "SF1001").put("exname", "顺丰速运").put("extime", 1700000000L);

        // as My investments opens it, whatever the order's pay state
        open(ReservePayActivity.class, pay.getIntent());
        // The pay screen hands over to the complete screen at once, so the top screen is read
        // instead of the opened one.
        Activity done = phone.top();
        assertTrue(done instanceof ReservePayCompleteActivity);
        assertEquals("¥68.0", text(done, R.id.good_price));
        assertEquals("2", text(done, R.id.complete_order_quantity));
        assertEquals("136.0元", text(done, R.id.total_money));
        assertEquals("SF1001", text(done, R.id.kuai_di_hao));
        assertEquals("顺丰速运", text(done, R.id.kuai_di_name));
        // Only the presence of the ship date is checked, not its format.
        assertFalse(text(done, R.id.fa_huo_time).isEmpty());
        assertEquals("北京市海淀区示例街8号", text(done, R.id.complete_address));
    }

    @Test
    public void myReserveDetailsShowTheTierPassedIn() throws Exception {
        // The bean is built from JSON holding only a title and a cost. The screen shows the cost
        // as given, with no formatting.
        RewardProjectGoodInfo good = RewardProjectGoodInfo.createFromJson(
                new JSONObject().put("title", "尝鲜档").put("cost", "99"));
        Activity details = open(MyRECFReserveDetailsActivity.class,
                new Intent().putExtra(MyRECFReserveDetailsActivity.GOOD_KEY, good));
        assertEquals("尝鲜档", text(details, R.id.project_name_tv));
        assertEquals("99", text(details, R.id.good_price));
    }

    @Test
    public void anAddressIsPickedFromTheListAndUsedForTheOrder() throws Exception {
        loggedIn(PHONE);
        Activity reserve = reserve("r1", 0);
        // The address row opens the address list. The title's right button confirms the pick, and
        // the result is delivered back by hand.
        Activity pick = tap(reserve.findViewById(R.id.harvest_address));
        assertTrue(pick instanceof ReceivingAddressActivity);
        ListView list = (ListView) pick.findViewById(R.id.address_list);
        assertEquals(2, list.getCount());
        View a1 = row(list, R.id.complete_address, "北京市朝阳区示例路1号");
        list.performItemClick(a1, list.getPositionForView(a1), 0);
        tap(pick.findViewById(R.id.title_right_tv));
        returnResult(reserve, pick);

        assertEquals("北京市朝阳区示例路1号", text(reserve, R.id.address));
        tap(reserve.findViewById(R.id.pay_btn));
        assertEquals("a1", lastOrder().getJSONObject("adress").getString("id"));
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() throws Exception {
        loggedIn(PHONE);
        // The address list is opened directly with no intent.
        Activity pick = open(ReceivingAddressActivity.class, null);
        Activity add = tap(pick.findViewById(R.id.add_new_address));
        assertTrue(add instanceof AddNewAddressActivity);
        ((TextView) add.findViewById(R.id.name)).setText("王五");
        ((TextView) add.findViewById(R.id.phone_number)).setText("13900000000");
        ((TextView) add.findViewById(R.id.harvest_address)).setText("上海市浦东新区示例路2号");
        // The title's right button saves the address. After the result comes back, the list holds
        // 3 addresses.
        tap(add.findViewById(R.id.title_right_tv));
        returnResult(pick, add);
        ListView list = (ListView) pick.findViewById(R.id.address_list);
        assertEquals(3, list.getCount());

        View row = row(list, R.id.complete_address, "上海市浦东新区示例路2号");
        Activity edit = tap(row.findViewById(R.id.edit_btn));
        assertEquals("王五", text(edit, R.id.name));
        ((TextView) edit.findViewById(R.id.harvest_address)).setText("上海市浦东新区示例路3号");
        tap(edit.findViewById(R.id.title_right_tv));
        returnResult(pick, edit);
        // Finding the row by its new text shows the edit replaced the old address instead of
        // adding one.
        row = row(list, R.id.complete_address, "上海市浦东新区示例路3号");

        // Delete takes effect on the tap, both in the list and in the user's saved addresses on
        // the backend.
        tap(row.findViewById(R.id.delete_btn));
        assertEquals(2, list.getCount());
        JSONArray saved = server.user(PHONE).getJSONArray("addresses");
        assertEquals(2, saved.length());
        assertFalse(saved.toString().contains("上海"));
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void supportIsOpenOnlyWhileTheProjectRunsAndTheTierHasStock() throws Exception {
        // Setting tier 1's booked count to 3 uses up its stock. r3's kstime is moved 20 days (20 ×
        // 86400 seconds) into the past, after which its screen shows it ended.
        project("r1").getJSONArray("step").getJSONObject(1).put("ydrs", 3);
        project("r3").put("kstime", System.currentTimeMillis() / 1000 - 20 * 86400);

        Activity r1 = detail("r1");
        assertTrue(support(r1, 0).isEnabled());
        assertFalse(support(r1, 1).isEnabled());
        Activity r3 = detail("r3");
        assertFalse(support(r3, 0).isEnabled());
        assertEquals("已结束", text(r3, R.id.end_time_tv));

        // logged out, support asks for the login first
        assertTrue(tap(support(r1, 0)) instanceof LoginActivity);
    }

    @Test
    public void quantityStepsBetweenZeroAndTheStockLeft() throws Exception {
        loggedIn(PHONE);
        // With 1 left, plus stays at 1, and two reductions stop at 0 instead of going below it.
        Activity reserve = reserve("r1", 1);  // 3 in all, 2 booked
        tap(reserve.findViewById(R.id.plus));
        assertEquals("1", text(reserve, R.id.order_quantity));
        tap(reserve.findViewById(R.id.reduction));
        tap(reserve.findViewById(R.id.reduction));
        assertEquals("0", text(reserve, R.id.order_quantity));
        assertEquals("0.0", text(reserve, R.id.total_price));

        // A zero quantity is refused with a toast, and no order reaches the backend.
        tap(reserve.findViewById(R.id.pay_btn));
        assertEquals("请输入大于0的金额或数量", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.user(PHONE).getJSONArray("orders").length());
        tap(reserve.findViewById(R.id.plus));
        assertEquals("369.0", text(reserve, R.id.total_price));
    }

    @Test
    public void reserveAsksForAnAddressThenTheAgreement() throws Exception {
        loggedIn(PHONE);
        // Moving the default flag to the first address changes which address the reserve screen
        // fills in.
        JSONArray addresses = server.user(PHONE).getJSONArray("addresses");
        addresses.getJSONObject(0).put("isdefault", 1);
        addresses.getJSONObject(1).put("isdefault", 0);
        Activity reserve = reserve("r1", 0);
        assertEquals("北京市朝阳区示例路1号", text(reserve, R.id.address));
        ((CheckBox) reserve.findViewById(R.id.check_agreement)).setChecked(false);
        // Unchecking the agreement stops the order.
        tap(reserve.findViewById(R.id.pay_btn));
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast());

        // With no saved addresses, the pay tap asks for one. Neither refused attempt stores an
        // order.
        server.user(PHONE).put("addresses", new JSONArray());
        reserve = reserve("r1", 0);
        tap(reserve.findViewById(R.id.pay_btn));
        assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.user(PHONE).getJSONArray("orders").length());
    }

    @Test
    public void refusedOrdersAreToldAndStayOnReserve() throws Exception {
        loggedIn(PHONE);
        // This first order stays unpaid, which is why the repeat that follows is refused.
        tap(reserve("r1", 0).findViewById(R.id.pay_btn));
        // the same tier again while its order is unpaid: 5
        Activity again = reserve("r1", 0);
        assertTrue(tap(again.findViewById(R.id.pay_btn)) instanceof ReserveActivity);
        assertEquals("请勿重复提交", ShadowToast.getTextOfLatestToast());
        // more than a person may take (3 for this tier): 1
        Activity over = reserve("r2", 0);
        ((TextView) over.findViewById(R.id.order_quantity)).setText("4");
        // Each refusal keeps the reserve screen on top, and only the first order is stored.
        assertTrue(tap(over.findViewById(R.id.pay_btn)) instanceof ReserveActivity);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.user(PHONE).getJSONArray("orders").length());
    }

    @Test
    public void refusedPaymentsAreToldAndLeaveTheOrderUnpaid() throws Exception {
        loggedIn(PHONE);
        server.user(PHONE).put("balance", 100.0);
        Activity pay = tap(reserve("r1", 0).findViewById(R.id.pay_btn));
        // The 100 balance against a price of 199 leaves 99.00 to pay.
        assertEquals("99.00元", text(pay, R.id.also_need_to_pay));

        // A wrong password and then too little balance are both refused on the pay screen. The
        // order keeps status 3 and the balance is untouched.
        assertTrue(payWith(pay, "654321") instanceof ReservePayActivity);
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(payWith(pay, PASSWORD) instanceof ReservePayActivity);
        assertEquals("可用余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(3, lastOrder().getInt("status"));
        assertEquals(100.0, server.user(PHONE).getDouble("balance"), 0.001);
    }

    // ---------------------------------------------------------------- helpers

    private Activity homeRewardTab() {
        // The home child is returned, not the tab host, since rows and the commonweal entry are
        // looked up in it.
        Activity main = launchToMain();
        Activity home = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        tap(home.findViewById(R.id.recf_btn));
        return home;
    }

    /** The detail screen as the list rows, search and my projects open it. */
    private Activity detail(String pid) {
        return open(RECFDetailsActivity.class, new Intent().putExtra("project_id_key", pid));
    }

    /** The reserve screen, through the tier's "support now" on the project's detail screen. */
    private Activity reserve(String pid, int tier) {
        Activity reserve = tap(support(detail(pid), tier));
        assertTrue(reserve instanceof ReserveActivity);
        return reserve;
    }

    private static View support(Activity detail, int tier) {
        ViewGroup tiers = (ViewGroup) detail.findViewById(R.id.good_message_layout);
        // The tier index is the child index inside good_message_layout.
        return tiers.getChildAt(tier).findViewById(R.id.immediate_support_btn);
    }

    /** Pay, the pay password typed into its dialog, and its confirm button. */
    private Activity payWith(Activity pay, String password) {
        // The pay button opens the password dialog, which is read as the latest dialog. Its
        // positive button confirms the payment.
        tap(pay.findViewById(R.id.pay_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.custom_dialog_content)).setText(password);
        return tap(((InputPasswordDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** As the system does: the finished screen's result to the screen that started it for one. */
    private void returnResult(Activity caller, Activity finished) {
        phone.top();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppHost.settle();
    }

    private Activity top() {
        // Returns whatever screen is on top once pending screen changes have settled.
        return settleScreens();
    }

    private static View row(ListView list, int id, String text) {
        // Only the list's laid-out children are searched, not every adapter position. The failure
        // message dumps the list's views.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + ":\n" + Phone.describe(list));
    }

    /**
     * The returned object is the backend's live project, so edits to it change what the screens
     * load.
     */
    private JSONObject project(String pid) throws Exception {
        JSONArray projects = server.data().getJSONArray("projects");
        for (int i = 0; i < projects.length(); i++) {
            if (projects.getJSONObject(i).getString("pid").equals(pid)) {
                return projects.getJSONObject(i);
            }
        }
        throw new AssertionError(pid);
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray orders = server.user(PHONE).getJSONArray("orders");
        // The newest order is the last one appended. With no orders, the lookup at index -1
        // throws.
        return orders.getJSONObject(orders.length() - 1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
