package com.cydemex.client.mine;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.activity.mine.AccountAddNewBankCardActivity;
import com.cydemex.client.activity.mine.AccountEnchashmentActivity;
import com.cydemex.client.activity.mine.AccountMyBankCardActivity;
import com.cydemex.client.activity.mine.AccountRechargeActivity;
import com.cydemex.client.activity.mine.MyCashflowActivity;
import com.cydemex.client.activity.mine.MyWalletActivity;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;
import com.cydemex.client.view.NiceSpinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet reached from Mine's wallet row, against the backend stand-in. */
public class WalletTest extends HostedTest {

    /** The wallet, opened from the Mine tab's wallet row with the seeded account logged in. */
    private Activity wallet() {
        loggedIn(PHONE);
        // Tab 3 is Mine; tap settles the requests and returns whatever screen ends on top, hence
        // the type check.
        Activity wallet = tap(tab(3).findViewById(R.id.my_wallet_layout));
        assertTrue(wallet instanceof MyWalletActivity);
        return wallet;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText notifies the field's TextWatchers, so any reaction to input, such as the capping
     * checked in the cap test, runs at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Answers the pay-password dialog that next step opens. */
    private void payWith(Activity withdraw, String password) {
        tap(withdraw.findViewById(R.id.bt_nextstep));
        // Gets the newest dialog shown, which here is the one that next step just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_dialog_content)).setText(password);
        // Confirming sends the pay request; tap waits for its answer and for any screen it opens.
        tap(dialog.findViewById(R.id.dialog_confirm));
    }

    /** Picks a row of a NiceSpinner's drop-down list, as a finger would. */
    private void pick(NiceSpinner spinner, int index) throws Exception {
        // The drop-down's list only exists once the popup is shown, so the looper is run before
        // the list is read.
        spinner.performClick();
        AppHost.settle();
        // The popup is a private field of NiceSpinner, read by reflection; renaming that field
        // breaks every test that uses pick.
        Field popup = NiceSpinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(spinner)).getListView();
        list.performItemClick(list.getChildAt(index), index, index);
        AppHost.settle();
    }

    /** The rows of a list, without the pull-to-refresh header and footer. */
    private static int rows(ListView list) {
        // Header and footer views make the list wrap its adapter, and the wrapped adapter's count
        // leaves them out, so only data rows are counted.
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
        }
        return list.getAdapter().getCount();
    }

    private JSONObject user() {
        return server.user(PHONE);
    }

    @Test
    public void walletShowsAmountsAndOffersPayPasswordWhileNoneIsSet() throws Exception {
        // Sets a frozen 500.0 and an empty pay password; the expected figures show the total as
        // usable plus frozen, 10000.0 + 500.0 = 10500.0.
        user().put("frozen", 500.0).put("paypass", "");
        Activity wallet = wallet();
        assertEquals("10500.0", text(wallet, R.id.account_balance));
        assertEquals("¥10000.0", text(wallet, R.id.can_use_money));
        assertEquals("¥500.0", text(wallet, R.id.no_can_use_money));
        // With no pay password set, the link to set one is shown; the seeded account has one, so
        // the withdraw test expects the link gone.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.tv_set_paypass).getVisibility());
    }

    @Test
    public void rechargeShowsCardPopupAndAmount() {
        Activity recharge = tap(wallet().findViewById(R.id.tv_recharge));
        assertTrue(recharge instanceof AccountRechargeActivity);
        tap(recharge.findViewById(R.id.ll_cardnumber));
        // Gets the newest popup of the whole application, here the card picker that the card row
        // opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView().findViewById(R.id.iv_close));
        assertFalse(popup.isShowing());
        type(recharge, R.id.et_amountofmoney, "50");
        tap(recharge.findViewById(R.id.bt_nextstep));
        assertEquals("充值金额:50", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawLowersBalanceAndAddsCashFlow() throws Exception {
        Activity wallet = wallet();
        assertEquals(View.GONE, wallet.findViewById(R.id.tv_set_paypass).getVisibility());
        Activity withdraw = tap(wallet.findViewById(R.id.tv_withdraw_cash));
        assertTrue(withdraw instanceof AccountEnchashmentActivity);
        assertEquals("招商银行", text(withdraw, R.id.tv_bankname));
        // The seeded card number is shown with its first and last four digits kept and eight
        // asterisks between them.
        assertEquals("6225********1234", text(withdraw, R.id.tv_cardnum));
        type(withdraw, R.id.et_amountofmoney, "300");
        payWith(withdraw, PASSWORD);
        assertEquals("申请提现成功", ShadowToast.getTextOfLatestToast());
        // The balance is 10000.0 - 300 = 9700.0 both on screen and in the record, and the new
        // flow's amount is written as -300.00 at the end of the list.
        assertEquals("9700.0", text(withdraw, R.id.tv_num));
        assertEquals(9700.0, user().getDouble("balance"), 0.001);
        JSONArray flows = user().getJSONArray("flows");
        assertEquals("-300.00", flows.getJSONObject(flows.length() - 1).getString("jy"));

        // Finishing the screen and following lets Phone drop it and resume the wallet; settle then
        // answers the wallet's requests so the new balance can show.
        withdraw.finish();
        phone.follow();
        AppHost.settle();
        assertEquals("9700.0", text(wallet, R.id.account_balance));
    }

    @Test
    public void withdrawalIsCappedAndRefusedWithWrongPayPassword() throws Exception {
        Activity withdraw = tap(wallet().findViewById(R.id.tv_withdraw_cash));
        type(withdraw, R.id.et_amountofmoney, "20000");
        // 20000 exceeds the 10000.0 balance, so the field is expected to read the balance instead.
        assertEquals("10000.0", text(withdraw, R.id.et_amountofmoney));

        payWith(withdraw, "654321");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong pay password leaves the balance, the single seeded flow and the shown figure
        // unchanged.
        assertEquals(10000.0, user().getDouble("balance"), 0.001);
        assertEquals(1, user().getJSONArray("flows").length());
        assertEquals("10000.0", text(withdraw, R.id.tv_num));
    }

    @Test
    public void bankCardsListUnbindAndPickForWithdrawal() throws Exception {
        // Adds a second card of type 1 to the record before the list opens, so two rows show and
        // the second is masked as 6222********5678.
        user().getJSONArray("cards").put(new JSONObject().put("id", "c2").put("bankname", "中国银行")
                .put("cardnum", "6222020000005678").put("type", 1));
        Activity withdraw = tap(wallet().findViewById(R.id.tv_withdraw_cash));
        Activity cards = tap(withdraw.findViewById(R.id.ll_cardnumber));
        assertTrue(cards instanceof AccountMyBankCardActivity);
        // Kept for its request code: Phone starts and drops screens but never delivers activity
        // results, so the test hands the picker's result to the withdraw screen itself.
        ShadowActivity.IntentForResult asked = shadowOf(withdraw).peekNextStartedActivityForResult();
        ListView list = (ListView) cards.findViewById(R.id.cancel_bound_lv);
        assertEquals(2, list.getChildCount());
        assertEquals("6222********5678",
                ((TextView) list.getChildAt(1).findViewById(R.id.cancel_bound_item_tv_cardnum)).getText().toString());

        // 解除绑定：删除模式下点删除并确认
        tap(cards.findViewById(R.id.cancel_bound_tv));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
        tap(list.getChildAt(0).findViewById(R.id.delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        // Removing the seeded card leaves only the added one, both on the list and in the record.
        assertEquals(1, rows(list));
        assertEquals(1, user().getJSONArray("cards").length());

        // 选一张卡提现
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking a row finishes the picker with a result for that card.
        assertTrue(cards.isFinishing());
        shadowOf(withdraw).callOnActivityResult(asked.requestCode, shadowOf(cards).getResultCode(),
                shadowOf(cards).getResultIntent());
        // Drops the finished picker and resumes the withdraw screen, which should now show the
        // picked card's bank.
        phone.follow();
        assertEquals("中国银行", text(withdraw, R.id.tv_bankname));
        type(withdraw, R.id.et_amountofmoney, "100");
        payWith(withdraw, PASSWORD);
        JSONArray flows = user().getJSONArray("flows");
        // The flow's note is the bank name followed by the card's last four digits in parentheses.
        assertEquals("提现到中国银行(5678)", flows.getJSONObject(flows.length() - 1).getString("re"));
    }

    @Test
    public void addPersonalCardFromBankList() throws Exception {
        Activity cards = tap(wallet().findViewById(R.id.bound_bank_card));
        Activity add = tap(cards.findViewById(R.id.title_right_tv));
        assertTrue(add instanceof AccountAddNewBankCardActivity);
        // Row 2 of the bank spinner is the bank the record is expected to hold at card index 1.
        pick((NiceSpinner) add.findViewById(R.id.select_bank), 2);
        type(add, R.id.et_cardnum, "6222020000005678");
        // Saving is expected to finish the add screen and leave the same card list instance on
        // top.
        assertTrue(tap(add.findViewById(R.id.bt_nextstep)) == cards);
        AppHost.settle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows((ListView) cards.findViewById(R.id.cancel_bound_lv)));
        assertEquals("中国银行", user().getJSONArray("cards").getJSONObject(1).getString("bankname"));
    }

    @Test
    public void addCompanyCardWithTypedBank() throws Exception {
        // With user_type 2 the add screen shows a typed bank name field, and the saved card is
        // expected to carry type 2.
        user().put("user_type", 2);
        Activity cards = tap(wallet().findViewById(R.id.bound_bank_card));
        Activity add = tap(cards.findViewById(R.id.title_right_tv));
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_company_bank).getVisibility());
        type(add, R.id.et_company_bank_name, "示例银行");
        type(add, R.id.et_cardnum, "6222020000009999");
        tap(add.findViewById(R.id.bt_nextstep));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        JSONObject card = user().getJSONArray("cards").getJSONObject(1);
        assertEquals("示例银行", card.getString("bankname"));
        assertEquals(2, card.getInt("type"));
    }

    @Test
    public void repeatedCardIsTold() throws Exception {
        Activity cards = tap(wallet().findViewById(R.id.bound_bank_card));
        Activity add = tap(cards.findViewById(R.id.title_right_tv));
        pick((NiceSpinner) add.findViewById(R.id.select_bank), 5);
        // This is the seeded card's number, so saving is refused, the screen stays open and the
        // record keeps one card.
        type(add, R.id.et_cardnum, "6225880000001234");
        tap(add.findViewById(R.id.bt_nextstep));
        assertEquals("重复卡号", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, user().getJSONArray("cards").length());
    }

    @Test
    public void cashFlowListsEntries() {
        // On the wallet, the title's right button opens the cash flow list.
        Activity flow = tap(wallet().findViewById(R.id.title_right_tv));
        assertTrue(flow instanceof MyCashflowActivity);
        ListView list = (ListView) flow.findViewById(R.id.list);
        assertEquals(1, rows(list));
        // Child 0 is the pull header, so child 1 is the seeded account's only flow, its 10000.00
        // recharge.
        View row = list.getChildAt(1);
        assertEquals("充值", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("10000.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("账户充值", ((TextView) row.findViewById(R.id.tv_note)).getText().toString());
    }

    @Test
    public void cashFlowPagesAndFiltersByFlowType() throws Exception {
        JSONArray flows = user().getJSONArray("flows");
        // The 24 added flows plus the seeded one make 25; typeid alternates, 3 for even i and 4
        // for odd, so each added type has 12 entries.
        for (int i = 0; i < 24; i++) {
            flows.put(new JSONObject().put("cid", "x" + i).put("typeid", 3 + i % 2).put("jy", "-1.00")
                    .put("re", "r" + i).put("time", 1700000000L + i));
        }
        Activity flow = tap(wallet().findViewById(R.id.title_right_tv));
        ListView list = (ListView) flow.findViewById(R.id.list);
        // The first page holds 20 rows, and the footer loads the remaining 5.
        assertEquals(20, rows(list));
        tap(flow.findViewById(R.id.xlistview_footer_content));
        assertEquals(25, rows(list));

        // 第 0 项是"不限"，其后依次是初始化接口的流水类型：充值、提现、投资、收益
        pick((NiceSpinner) flow.findViewById(R.id.select_class), 3);
        // Row 3 is one of the added types, so 12 rows show; row 1 is the first type and matches
        // only the seeded recharge.
        assertEquals(12, rows(list));
        pick((NiceSpinner) flow.findViewById(R.id.select_class), 1);
        assertEquals(1, rows(list));
        assertEquals("充值", ((TextView) list.getChildAt(1).findViewById(R.id.tv_type)).getText().toString());
    }
}
