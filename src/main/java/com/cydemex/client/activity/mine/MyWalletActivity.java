/*
 * Wallet screen that shows the user's total, available and unusable balances and links to the
 * recharge, withdraw, bank card, pay-password and cash-flow screens. onCreate puts 0.00
 * placeholders in the balance views and sends an account request and a user-info request through
 * RequestManager. The replies arrive through the two listener callbacks: one fills the balances,
 * and the other decides whether the set-pay-password entry is shown. onResume asks for the account
 * figures again each time the screen returns to the foreground, so the balances update after the
 * user comes back from a recharge or withdrawal.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.activity.login.ChangePayPasswordActivity;
import com.cydemex.client.bean.UserInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.GetUserAccountRequest;
import com.cydemex.client.request.user.GetUserInfoRequest;

@ContentView(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseActivity implements GetUserAccountRequest.GetUserAccountRequestListener,GetUserInfoRequest.GetUserInfoRequestListener {

	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;
	@ViewInject(R.id.title_right_tv)
	private TextView mTitleRightBtn;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.tv_recharge)
	private TextView tv_recharge;
	@ViewInject(R.id.tv_withdraw_cash)
	private TextView tv_withdraw_cash;
	@ViewInject(R.id.account_balance)
	private TextView tv_accountbalance;
	@ViewInject(R.id.can_use_money)
	private TextView canUseMoney;
	@ViewInject(R.id.no_can_use_money)
	private TextView noCanUseMoney;
	@ViewInject(R.id.bound_bank_card)
	private Button bound_bank_card;
	@ViewInject(R.id.tv_set_paypass)
	private TextView tv_set_paypass;
	
	/**
	 * Read from the "type" intent extra, defaulting to 1 when it is absent. It is only forwarded
	 * to AccountEnchashmentActivity and AccountMyBankCardActivity.
	 */
	private int type;    //入口类型
	/**
	 * Null until onUserInfoFetched runs. It is passed as "userinfo_key" to
	 * ChangePayPasswordActivity.
	 */
	private UserInfo mUserInfo;
	/**
	 * 0 until the first account reply arrives. It is sent as the "available" extra to the withdraw
	 * screen, so a tap before the reply passes 0.
	 */
	private double mAccountAvailable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		initView();
		sendRequest();
		// Read after the requests are sent. The shown callbacks do not read it; only the click
		// handler does.
		type = getIntent().getIntExtra("type", 1);
	}

	private void sendRequest() {
		// Only the account reply or an error turns the progress indicator off. The user-info reply
		// leaves it as it is.
		showProgress(true);
		GetUserAccountRequest mGetUserAccountRequest = new GetUserAccountRequest(this);
		RequestManager.getInstance().sendRequest(mGetUserAccountRequest);
		GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(this);
		RequestManager.getInstance().sendRequest(mGetUserInfoRequest);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GetUserAccountRequest mGetUserAccountRequest = new GetUserAccountRequest(this);
		RequestManager.getInstance().sendRequest(mGetUserAccountRequest);
	}
	
	@Override
	public void onUserInfoFetched(GetUserInfoRequest request) {
		mUserInfo = request.repUserInfo;
		// An ispaypass of 0 shows the set-pay-password entry; any other value hides it.
		if (mUserInfo.ispaypass==0) {
			tv_set_paypass.setVisibility(View.VISIBLE);
		}else{
			tv_set_paypass.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		mTitleRightBtn.setVisibility(View.VISIBLE);
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.my_wallet);
		mTitleRightBtn.setText(R.string.cashflow);
		
		// rmb_fh is a format string that String.format fills with the amount text. It is used for
		// the available and unusable lines, while the total line gets a bare number.
		String rmb = this.getString(R.string.rmb_fh);
		tv_accountbalance.setText("0.00");
		canUseMoney.setText(String.format(rmb, "0.00 "));
		noCanUseMoney.setText(String.format(rmb, "0.00"));
	}

	@OnClick({ R.id.tv_recharge, R.id.tv_withdraw_cash, R.id.tv_set_paypass, R.id.bound_bank_card, R.id.title_left,
			R.id.title_right_tv })
	private void viewOnclick(View v) {
		switch (v.getId()) {
		case R.id.tv_recharge: // 充值
		{
			Intent intent = new Intent(this.getApplicationContext(), AccountRechargeActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.tv_withdraw_cash:// 提现
		{
			Intent intent = new Intent(this.getApplicationContext(), AccountEnchashmentActivity.class);
			intent.putExtra("available", mAccountAvailable);
			intent.putExtra("type", type);
			startActivity(intent);
		}
			break;
			
		case R.id.tv_set_paypass:// 设置交易密码
		{
			Intent setpayIntent = new Intent(this, ChangePayPasswordActivity.class);
			setpayIntent.putExtra("userinfo_key", mUserInfo);
            startActivity(setpayIntent);
		}
			break;
			
			
		case R.id.bound_bank_card:// 绑定银行卡
		{
			Intent intent = new Intent(this.getApplicationContext(), AccountMyBankCardActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
		}
			break;

		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.title_right_tv: // 现金流水
		{
			Intent intent = new Intent(this.getApplicationContext(), MyCashflowActivity.class);
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Shared by both requests. It only hides the progress indicator, so on failure the
		// placeholders or the last values stay and no message appears.
		showProgress(false);
	}

	@Override
	public void onUserAccountFetched(GetUserAccountRequest request) {
		showProgress(false);
		
		String rmb = this.getString(R.string.rmb_fh);
		// Amounts become text through string concatenation, so they show Java's default number
		// form rather than the fixed two decimals of the 0.00 placeholders. For example, a double
		// 12.5 shows as 12.5.
		tv_accountbalance.setText(request.repAccountTotal+"");
		mAccountAvailable = request.repAccountAvailable;
		canUseMoney.setText(String.format(rmb, request.repAccountAvailable+""));
		noCanUseMoney.setText(String.format(rmb, request.repAccountUnusable+""));
	}
}
