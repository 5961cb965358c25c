/*
 * Lets the user enter an amount for a lead or normal investment in the project passed in the
 * intent. The amount is capped at the project's financing total while typing. With the agreement
 * checked, pay sends an order request and shows progress. A successful order opens EBCFPayActivity
 * with the invest type, the project and the new order id, and then closes this screen. Other
 * result codes show a toast and keep the screen open.
 */
package com.cydemex.client.activity.ebcf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.AgreementActivity;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.TakeOrderRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_lead_or_normal_invest)
public class LeadOrNormalInvestActivity extends BaseFragmentActivity implements
		TextWatcher, TakeOrderRequest.TakeOrderRequestListener {

	/**
	 * Intent keys read in intData. They hold the same strings as the keys of
	 * EBCFPayCompleteActivity.
	 */
	public static final String INVEST_KEY = "invest_key";
	public static final String PROJECT_KEY = "project_key";

	/**
	 * Values of INVEST_KEY. The order request maps LEAD_INVEST to reqIslt 1 and every other value
	 * to 2.
	 */
	public static final int LEAD_INVEST = 0;
	public static final int NORMAL_INVEST = 1;

	@ViewInject(R.id.check_agreement2)
	private CheckBox mCheckAgreement2;

	private int investType;
	private StockProjectBasicInfo projectInfo;

	private List<ImageView> views = new ArrayList<ImageView>();

	@ViewInject(R.id.invest_pay_layout)
	private LinearLayout mInvestPayLayout;

	@ViewInject(R.id.title_left)
	private ImageView mLeftBtn;

	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;
	// 实际投资额度
	@ViewInject(R.id.invest_money)
	private EditText mInvestMoney;
	private int mInvestMoneyValue;

	@ViewInject(R.id.invest_type)
	private TextView mInvestType;

	@ViewInject(R.id.alert_content)
	private TextView mAlertContent;

	@ViewInject(R.id.alert_look)
	private TextView mAlertLook;

	@ViewInject(R.id.available_balance)
	private TextView mAvailableBalance;

	// 项目概览
	@ViewInject(R.id.project_name_tv)
	private TextView mProjectName;

	@ViewInject(R.id.agreement_layout2)
	private View mAgreementLayout2;

	@ViewInject(R.id.tv_agreement2)
	private TextView mTvAgreement2;

	@ViewInject(R.id.pay_btn)
	private Button mPayBtn;
	private CycleViewPager cycleViewPager;

	/**
	 * Takes the order id from each reply, even a reply whose result is not 0.
	 */
	private String repOrderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intData();
		initView();
	}

	/**
	 * A missing type extra counts as NORMAL_INVEST. A missing project leaves projectInfo null,
	 * which later makes the pay button do nothing.
	 */
	private void intData() {
		Intent intent = getIntent();
		investType = intent.getIntExtra(INVEST_KEY, NORMAL_INVEST);
		projectInfo = intent.getParcelableExtra(PROJECT_KEY);
	}

	private void initView() {
		mLeftBtn.setImageResource(R.drawable.search_title_back);
		mLeftBtn.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setVisibility(View.VISIBLE);
		if (investType == LEAD_INVEST) {
			mCenterTextView.setText(R.string.lead_invest);
			mInvestType.setText(R.string.lead_money);
		} else if (investType == NORMAL_INVEST) {
			mCenterTextView.setText(R.string.normal_invest);
			mInvestType.setText(R.string.normal_money);
		}
		if (projectInfo != null) {
			// The balance shown is the constant 3000 put through the yuan format, not a fetched
			// value.
			String format = String.format(getString(R.string.yuan), 3000);
			mAvailableBalance.setText(format);
			mProjectName.setText(projectInfo.sprjName);
			// Called only when a project exists, because setImageViewPager reads projectInfo
			// without a check.
			setImageViewPager();
		}
		// The listener is added after the initial setup, so afterTextChanged applies the cap only
		// to the user's later input.
		mInvestMoney.addTextChangedListener(this);
	}

	/**
	 * Each call creates a new CycleViewPager and replaces the fragment in the container. A null
	 * topic list is treated as empty, which keeps the current views.
	 */
	private void setImageViewPager() {
		// 设置viewpager
		cycleViewPager = new CycleViewPager();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.project_pic_viewpager, cycleViewPager);
		ft.commitAllowingStateLoss();
		List<String> topicList = projectInfo.topicList;
		if (topicList == null) {
			topicList = new ArrayList<String>();
		}
		if (topicList.size() > 0) {
			views.clear();
			for (int i = 0; i < topicList.size(); i++) {
				views.add(ViewFactory.getImageView(LeadOrNormalInvestActivity.this,
						topicList.get(i)));
			}
		}
		cycleViewPager.setVisibleAdvert(false);
		cycleViewPager.setVisibleIndicator(false);
		cycleViewPager.setData(views, null, null, null, null);
	}

	@OnClick({ R.id.title_left, R.id.pay_btn, R.id.tv_agreement2 })
	private void viewOnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		// Opens the agreement page, passing its address and title as the "url" and "title" extras.
		case R.id.tv_agreement2:
			Intent intent = new Intent(LeadOrNormalInvestActivity.this, AgreementActivity.class);
			intent.putExtra("url", "http://www.crowdfund.example/info/gqxy");
			intent.putExtra("title", "股权众筹服务协议");
			startActivity(intent);
			break;
		case R.id.pay_btn:
			// The agreement box must be checked or a toast is shown. With a null project the click
			// does nothing and shows no message.
			if (mCheckAgreement2.isChecked()) {
				if (projectInfo != null) {
					String reqAccountString = mInvestMoney.getText().toString();
					try {
						// Decimals such as "1500.5" parse here. Empty or non-numeric text lands in
						// the catch, and nothing is sent; a message is shown instead.
						double reqAccount = Double.valueOf(reqAccountString);
						TakeOrderRequest mTakeOrderRequest = new TakeOrderRequest(
								this);
						mTakeOrderRequest.reqProjId = projectInfo.sprjId; // 项目id
						// The order type is always 1. The creation time is the current time in
						// whole seconds.
						mTakeOrderRequest.reqType = 1; // 订单类型
						mTakeOrderRequest.reqIslt = investType == LEAD_INVEST ? 1 : 2; //   1领投  2跟投
						mTakeOrderRequest.reqCtime = System.currentTimeMillis() / 1000;
						mTakeOrderRequest.reqAccount = reqAccount;
						RequestManager.getInstance().sendRequest(
								mTakeOrderRequest);
						// The progress stays up until onRequestError or onTakeOrder hides it.
						showProgress(true);
					} catch (NumberFormatException e) {
						ToastUtils.showShort(LeadOrNormalInvestActivity.this, R.string.pay_alert);
					}
				}
			} else {
				ToastUtils.showShort(LeadOrNormalInvestActivity.this,
						R.string.agreement);
			}
			break;
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		showProgress(false);
	}

	/**
	 * The progress is hidden on every result. Code 0 moves on to payment. Codes 1 and 5 show their
	 * own toasts. Any other code is silent and leaves the screen as it is.
	 */
	@Override
	public void onTakeOrder(TakeOrderRequest request) {
		showProgress(false);
		repOrderId = request.repOrderId;
		if (request.repResult == 0) {
			ToastUtils.showShort(this, R.string.order_successful);
			if (projectInfo != null) {
				Intent intent = new Intent(this, EBCFPayActivity.class);
				// These literal keys are the strings held by INVEST_KEY, PROJECT_KEY and
				// ORDER_ID_KEY in EBCFPayCompleteActivity.
				intent.putExtra("invest_key", investType);
				intent.putExtra("project_key", projectInfo);
				intent.putExtra("order_id", repOrderId);
				startActivity(intent);
				finish();
			}
		} else if (request.repResult == 1) {
			ToastUtils.showShort(this, R.string.submit_failed);
		} else if (request.repResult == 5) {
			ToastUtils.showShort(this, R.string.re_submit);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Caps the amount at sprjFinancing: with 500000 financing, typing 600000 becomes 500000.
		// The setText re-enters this method, but the capped value no longer exceeds the limit, so
		// it stops there. Empty or non-numeric text, or a null project, throws into the catch and
		// leaves the text as typed.
		try {
			double investMoney = Double.parseDouble(s.toString());
			if (investMoney > projectInfo.sprjFinancing) {
				mInvestMoney.setText(""+projectInfo.sprjFinancing);
			}
		} catch (Exception e) {
		}
	}
}
