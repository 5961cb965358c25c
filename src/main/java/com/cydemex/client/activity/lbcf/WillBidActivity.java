/*
 * Takes a bid amount for one credit project passed in by the caller. onCreate reads the project
 * from the intent, then fills the pay layout with its name, remaining amount, total, repayment
 * period and rate. The pay button checks the typed amount and switches to the completion layout
 * showing it; the confirm and back buttons leave the screen.
 */
package com.cydemex.client.activity.lbcf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_will_bid)
public class WillBidActivity extends BaseActivity {
	/**
	 * Intent extra key under which the caller must put a parcelable CreditProjectInfo, since
	 * initView reads its fields directly.
	 */
	public static final String PROJECT_KEY = "project_key";
	@ViewInject(R.id.title_center)
	private View mCenterLayout;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_left)
	private ImageView mLeftBtn;
	@ViewInject(R.id.bid_pay_layout)
	private LinearLayout mBidPayLayout;
	@ViewInject(R.id.bid_complete_layout)
	private LinearLayout mBidCompleteLayout;
	@ViewInject(R.id.project_name)
	private TextView mProjectName;
	@ViewInject(R.id.available_balance)
	private TextView mAvailableBalance;
	@ViewInject(R.id.surplus_money)
	private TextView mSurplusMoney;//剩余可投标金额
	@ViewInject(R.id.bid_total)
	private TextView mBidTotal;//个人可投标上限
	@ViewInject(R.id.repayment_period_tv)
	private TextView mRepaymentPeriod;
	@ViewInject(R.id.bid_amount)
	private EditText mBidAmount;
	@ViewInject(R.id.pay_btn)
	private Button mPayBtn;
	@ViewInject(R.id.alert_content)
	private TextView mAlertContent;
	@ViewInject(R.id.bid_complete_money)
	private TextView mBidCompleteMoney;
	@ViewInject(R.id.confirm_btn)
	private Button mConfirmBtn;
	@ViewInject(R.id.annual_interest_rate_tv)
	private TextView mAnnualInterestRate;
	
	private CreditProjectInfo projectInfo;
	private double mBidMoneyValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();
		// intData must run first because initView reads projectInfo.
		intData();
		initView();
	}
	private void intData(){
		projectInfo = getIntent().getParcelableExtra(PROJECT_KEY);
	}
	
	private void initView(){
		mLeftBtn.setImageResource(R.drawable.search_title_back);
		mLeftBtn.setVisibility(View.VISIBLE);;
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setVisibility(View.VISIBLE);
		// The screen opens on the pay layout, with the completion layout hidden until a valid
		// amount is paid.
		mBidCompleteLayout.setVisibility(View.GONE);
		mBidPayLayout.setVisibility(View.VISIBLE);
		
		mCenterTextView.setText(R.string.bid);
		mProjectName.setText(projectInfo.cprjName);
		
		//可用余额
		double availableValue = 0.0;
		String availableValueStr = String.format(getString(R.string.yuan), availableValue);
		mAvailableBalance.setText(availableValueStr);
		// Remaining amount is what is left to raise: total − raised. A total of 10000 with 3000
		// raised shows 7000.
		mSurplusMoney.setText((projectInfo.cprjCreditTotal - projectInfo.cprjYrg) + "");
		mBidTotal.setText((projectInfo.cprjCreditTotal) + "");
		mRepaymentPeriod.setText(projectInfo.cprjRepayDeadline);
		// The rate gets a percent sign appended, so a rate of 8 shows as "8%".
		mAnnualInterestRate.setText(projectInfo.cprjCreditRate + "%");
	}
	
	/**
	 * A single handler serves three views. Confirm and the title back button both just go back.
	 */
	@OnClick({R.id.confirm_btn,R.id.title_left,R.id.pay_btn})
	private void viewOnClick(View view){
		switch (view.getId()) {
		case R.id.pay_btn:
			String mBidAmountstr = mBidAmount.getText().toString();
			// Empty text, text that does not parse, zero and a negative amount all show a toast.
			if(!TextUtils.isEmpty(mBidAmountstr)){
				try {
					// Double.valueOf takes forms such as "12.5" or "1e3". Text like "abc" throws
					// and reaches the catch below.
					mBidMoneyValue = Double.valueOf(mBidAmountstr);
					if(mBidMoneyValue > 0){
						mCenterTextView.setText(R.string.bid_complete);
						mBidCompleteLayout.setVisibility(View.VISIBLE);
						mBidPayLayout.setVisibility(View.GONE);
						// The amount is shown as a double, so typing "100" displays "100.0".
						mBidCompleteMoney.setText(mBidMoneyValue+"");
					}else {
						ToastUtils.showShort(this, R.string.pay_alert);
					}
				} catch (NumberFormatException e) {
					ToastUtils.showShort(this, R.string.pay_alert);
				}
			} else {
				ToastUtils.showShort(this, R.string.pay_alert);
			}
			break;
		case R.id.confirm_btn:
			onBackPressed();
			break;
		case R.id.title_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
