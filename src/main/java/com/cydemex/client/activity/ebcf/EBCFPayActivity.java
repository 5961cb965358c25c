/*
 * Screen for paying one equity order from the wallet. onCreate reads the investment type, project
 * and order id from the intent, fills the project summary from the passed project, then sends the
 * order request and the balance request together. Each reply stores its data and calls
 * setAlsoNeedToPayView, which shows the amount still owed only once both have arrived, whichever
 * comes first. The pay button opens the shared password dialog, whose LockClaimRequest reports
 * back through onLockClaim. All three requests send failures to onRequestError.
 */
package com.cydemex.client.activity.ebcf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.bean.StockOrderInfo;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.GetStockOrderInfoRequest;
import com.cydemex.client.request.pay.GetUserAccountRequest;
import com.cydemex.client.request.pay.LockClaimRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;
import com.cydemex.client.view.InputPasswordDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付股权订单。Shows the order (GetStockOrderInfoRequest) and the wallet balance
 * (GetUserAccountRequest), and pays the order from the wallet with the pay password
 * (LockClaimRequest). Paid: EBCFPayCompleteActivity with the same extras, and this screen closes.
 */
@ContentView(R.layout.activity_ebcf_pay_invest)
public class EBCFPayActivity extends BaseFragmentActivity implements
		GetStockOrderInfoRequest.GetStockOrderInfoRequestListener,
		GetUserAccountRequest.GetUserAccountRequestListener,
		LockClaimRequest.LockClaimRequestListener {

	public static final String INVEST_KEY = "invest_key";
	public static final String PROJECT_KEY = "project_key";
	public static final String ORDER_ID_KEY = "order_id";

	/**
	 * Values of the INVEST_KEY extra; they select the title and the amount label in initView.
	 */
	public static final int LEAD_INVEST = 0;
	public static final int NORMAL_INVEST = 1;

	/**
	 * LockClaimRequest 的 result：0 支付成功，1 支付密码错误，2 余额不足，3 未设置支付密码
	 */
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_PASS_ERROR = 1;
	public static final int PAY_BALANCE_NOT_ENOUGH = 2;
	public static final int PAY_NO_PAYPASS = 3;

	private int investType;
	private StockProjectBasicInfo projectInfo;
	private String orderId;

	/**
	 * Null until onGetStockOrderInfo succeeds with a non-null order.
	 */
	private StockOrderInfo repOrderInfo;
	/**
	 * Holds the whole balance response; null until onUserAccountFetched runs.
	 */
	private GetUserAccountRequest repAccount;
	/**
	 * Filled by setImageViewPager and passed to the carousel.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private CycleViewPager cycleViewPager;

	@ViewInject(R.id.title_left)
	private ImageView mLeftBtn;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;

	// 项目概览
	@ViewInject(R.id.project_name_tv)
	private TextView mProjectName;
	@ViewInject(R.id.xiang_mu_zong_e)
	private TextView mXiangMuZongE;
	@ViewInject(R.id.investment_probability)
	private TextView mInvestmentProbability;
	@ViewInject(R.id.completed_tv)
	private TextView mTargetletedTv;
	@ViewInject(R.id.target_tv)
	private TextView mCompletedTv;
	@ViewInject(R.id.project_progress)
	private ProgressBar mProjectProgress;
	@ViewInject(R.id.target_total)
	private TextView mTargetTotalTv;
	@ViewInject(R.id.end_time_tv)
	private TextView mEndTimeTv;

	// 订单
	@ViewInject(R.id.ding_dan)
	private TextView mDingDan; // 订单号
	@ViewInject(R.id.lead_will_type)
	private TextView mLeadWillType;
	@ViewInject(R.id.lead_money)
	private TextView mLeadmoney; // 投资金额
	@ViewInject(R.id.bond)
	private TextView mBond; // 保证金，即本次应付金额

	// 支付
	@ViewInject(R.id.available_amount)
	private TextView mAvailableAmount; // 可用余额
	@ViewInject(R.id.also_need_to_pay)
	private TextView mAlsoNeedToPay; // 还需支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();
		intData();
		initView();
		getOrderDetail();
		getUserAccount();
	}

	private void intData() {
		Intent intent = getIntent();
		// A missing INVEST_KEY extra counts as a normal investment.
		investType = intent.getIntExtra(INVEST_KEY, NORMAL_INVEST);
		// May be null, in which case setProjectMsgView leaves the project summary empty.
		projectInfo = intent.getParcelableExtra(PROJECT_KEY);
		orderId = intent.getStringExtra(ORDER_ID_KEY);
	}

	private void initView() {
		mLeftBtn.setImageResource(R.drawable.search_title_back);
		mLeftBtn.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setVisibility(View.VISIBLE);
		// A type other than the two constants leaves the title and the amount label unset.
		if (investType == LEAD_INVEST) {
			mCenterTextView.setText(R.string.lead_invest);
			mLeadWillType.setText(R.string.lead_money);
		} else if (investType == NORMAL_INVEST) {
			mCenterTextView.setText(R.string.normal_invest);
			mLeadWillType.setText(R.string.normal_money);
		}
		setProjectMsgView();
	}

	private void getOrderDetail() {
		setCancelable(false);
		// Progress is shown only for the order request; the balance request runs without it.
		showProgress(true);
		GetStockOrderInfoRequest mGetStockOrderInfoRequest = new GetStockOrderInfoRequest(this);
		mGetStockOrderInfoRequest.reqClaimId = orderId;
		RequestManager.getInstance().sendRequest(mGetStockOrderInfoRequest);
	}

	private void getUserAccount() {
		GetUserAccountRequest mGetUserAccountRequest = new GetUserAccountRequest(this);
		RequestManager.getInstance().sendRequest(mGetUserAccountRequest);
	}

	private void setProjectMsgView() {
		if (projectInfo != null) {
			String yuan = getString(R.string.yuan);
			mProjectName.setText(projectInfo.sprjName);
			mXiangMuZongE.setText(String.format(yuan, projectInfo.sprjFinancing + ""));
			String targetrenfhFormat = getString(R.string.target_rmb_fh);
			String renfhFormat = getString(R.string.rmb_fh);
			String dayFormat = getString(R.string.day);
			String rgJe = String.format(renfhFormat, "" + projectInfo.sprjRgje);
			// 服务器时间 = 本地时间 + 时间差；sprjCreateTime 为秒
			long currentServerTime = WCApplication.getInst().getTimeDifference()
					+ System.currentTimeMillis();
			// Whole days since creation, rounded down: 3 days 5 hours after creation gives opened
			// = 3.
			int opened = (int) ((currentServerTime - projectInfo.sprjCreateTime * 1000L)
					/ 1000 / 60 / 60 / 24);
			mInvestmentProbability.setText(new StringBuilder()
					.append((int) projectInfo.sprjRgb).append("%").toString());
			mProjectProgress.setProgress((int) projectInfo.sprjRgb);
			ConstantUtil.chageTextColor(mTargetletedTv, (int) projectInfo.sprjRgb + "",
					(int) projectInfo.sprjRgb + "%", getResources().getColor(R.color.red));
			ConstantUtil.chageTextColor(mCompletedTv, "" + projectInfo.sprjRgje, rgJe,
					getResources().getColor(R.color.red));
			mTargetTotalTv.setText(String.format(targetrenfhFormat,
					projectInfo.sprjFinancing + ""));
			// Remaining fundraising days are sprjMjsj − opened, treating sprjMjsj as a number of
			// days: 30 − 3 shows 27.
			ConstantUtil.chageTextColor(mEndTimeTv, projectInfo.sprjMjsj - opened + "",
					String.format(dayFormat, projectInfo.sprjMjsj - opened + ""),
					getResources().getColor(R.color.red));
		}
	}

	private void setImageViewPager() {
		cycleViewPager = new CycleViewPager();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.project_pic_viewpager, cycleViewPager);
		// commitAllowingStateLoss lets the fragment replacement go through even if this reply
		// arrives after the activity has saved its state.
		ft.commitAllowingStateLoss();
		List<String> topicList = repOrderInfo.topicList;
		if (topicList == null) {
			topicList = new ArrayList<String>();
		}
		// An empty or missing topic list leaves views unchanged, so the carousel gets whatever the
		// list already holds.
		if (topicList.size() > 0) {
			views.clear();
			for (int i = 0; i < topicList.size(); i++) {
				views.add(ViewFactory.getImageView(EBCFPayActivity.this, topicList.get(i)));
			}
		}
		cycleViewPager.setVisibleAdvert(false);
		cycleViewPager.setVisibleIndicator(false);
		cycleViewPager.setData(views, null, null, null, null);
	}

	private void setOrderDetailView() {
		setImageViewPager();
		String yuan = getString(R.string.yuan);
		mDingDan.setText(repOrderInfo.claimId);
		// z_cost is the amount invested, while sj_cost on the next line is what this payment
		// charges.
		mLeadmoney.setText(String.format(yuan, repOrderInfo.z_cost + ""));
		mBond.setText(String.format(yuan, repOrderInfo.sj_cost + ""));
	}

	/**
	 * 还需支付 = 应付（保证金）减去可用余额，不小于 0。订单和余额都到了才显示。
	 */
	private void setAlsoNeedToPayView() {
		// Both callbacks call this method, so the line is filled exactly when the second of the
		// two replies has arrived.
		if (repOrderInfo != null && repAccount != null) {
			// Example: sj_cost 500 and balance 320.5 give 179.50; a balance of 800 gives a
			// negative result, clamped to 0.00.
			double need = repOrderInfo.sj_cost - repAccount.repAccountAvailable;
			if (need < 0) {
				need = 0;
			}
			mAlsoNeedToPay.setText(String.format(getString(R.string.yuan),
					String.format("%.2f", need)));
		}
	}

	@OnClick({ R.id.title_left, R.id.pay_btn })
	private void viewOnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.pay_btn:
			showPayPasswordDialog();
			break;
		}
	}

	private void showPayPasswordDialog() {
		showPayPasswordDialog(this, orderId, this);
	}

	/**
	 * 输入支付密码后锁定（支付）订单，结果交给 listener（回报众筹的支付页面也用）
	 */
	public static void showPayPasswordDialog(final BaseFragmentActivity activity, final String orderId,
			final LockClaimRequest.LockClaimRequestListener listener) {
		InputPasswordDialog.Builder builder = new InputPasswordDialog.Builder(activity);
		builder.enterInputMode(new InputPasswordDialog.InputModeTextUpdateListener() {

			@Override
			public void textUpdate(String text, InputPasswordDialog dialog) {

			}
		}, 16, null, "");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText mEditText = (EditText) ((InputPasswordDialog) dialog)
						.findViewById(R.id.custom_dialog_content);
				// The reply goes to the passed listener, which then has to hide the progress shown
				// on activity a few lines below.
				LockClaimRequest mLockClaimRequest = new LockClaimRequest(listener);
				mLockClaimRequest.reqClaimId = orderId;
				// The password is read from the dialog's input field at the moment Confirm is
				// pressed.
				mLockClaimRequest.reqPaypass = mEditText.getText().toString();
				RequestManager.getInstance().sendRequest(mLockClaimRequest);
				activity.showProgress(true);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.setTitle(R.string.input_password);
		builder.show();
	}

	/**
	 * 支付未成功时的提示
	 */
	public static void tellPayRefusal(Context context, int result) {
		// Codes the switch does not list fall back to the generic failure message; PAY_SUCCESS is
		// not expected here.
		switch (result) {
		case PAY_PASS_ERROR:
			ToastUtils.showShort(context, "支付密码错误");
			break;
		case PAY_BALANCE_NOT_ENOUGH:
			ToastUtils.showShort(context, "可用余额不足");
			break;
		case PAY_NO_PAYPASS:
			ToastUtils.showShort(context, R.string.setpaypass);
			break;
		default:
			ToastUtils.showShort(context, "支付失败");
			break;
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Shared by the order, balance and payment requests, so any failure hides the progress
		// dialog and shows the request's error text.
		showProgress(false);
		ToastUtils.showShort(this, request.errorString);
	}

	@Override
	public void onGetStockOrderInfo(GetStockOrderInfoRequest request) {
		showProgress(false);
		// Result 0 means success; a successful reply with a null order changes nothing and shows
		// no message.
		if (request.repResult == 0) {
			repOrderInfo = request.repOrderInfo;
			if (repOrderInfo != null) {
				setOrderDetailView();
				setAlsoNeedToPayView();
			}
		} else {
			ToastUtils.showShort(this, R.string.get_order_filed);
		}
	}

	@Override
	public void onUserAccountFetched(GetUserAccountRequest request) {
		// Kept so setAlsoNeedToPayView can read repAccountAvailable when the order arrives later.
		repAccount = request;
		// The balance is shown as plain concatenation, without the two-decimal formatting used for
		// the amount still owed.
		mAvailableAmount.setText(String.format(getString(R.string.yuan),
				request.repAccountAvailable + ""));
		setAlsoNeedToPayView();
	}

	@Override
	public void onLockClaim(LockClaimRequest request) {
		showProgress(false);
		if (request.repResult == PAY_SUCCESS) {
			Intent intent = new Intent(this, EBCFPayCompleteActivity.class);
			// Passes on the same type, project and order id the screen received.
			intent.putExtra(EBCFPayCompleteActivity.INVEST_KEY, investType);
			intent.putExtra(EBCFPayCompleteActivity.PROJECT_KEY, projectInfo);
			intent.putExtra(EBCFPayCompleteActivity.ORDER_ID_KEY, orderId);
			startActivity(intent);
			// Finishing removes the paid order screen, so Back from the completion page does not
			// return to it.
			finish();
		} else {
			tellPayRefusal(this, request.repResult);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.getInstance().removeHandler(this);
	}
}
