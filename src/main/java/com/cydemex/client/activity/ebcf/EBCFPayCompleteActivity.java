/*
 * Shows the result screen after an investment payment, using the invest type, project and order id
 * passed in the intent. The title and the project summary are drawn at once from the intent's
 * data. Two requests then run on their own: one fetches the order and one fetches a fresh copy of
 * the project. The order reply fills the order fields and the image pager. The project reply
 * redraws the summary. A progress indicator covers only the order request and is hidden on its
 * success or its error. The back arrow and the confirm button both just go back.
 */
package com.cydemex.client.activity.ebcf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cydemex.client.request.stock.StockBasicProjectRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_ebcf_pay_complete_invest)
public class EBCFPayCompleteActivity extends BaseFragmentActivity implements
		GetStockOrderInfoRequest.GetStockOrderInfoRequestListener,
		StockBasicProjectRequest.StockBasicProjectRequestListener {

	/**
	 * Intent extra keys read in intData. LeadOrNormalInvestActivity passes the same literal
	 * strings when it starts the next screen.
	 */
	public static final String INVEST_KEY = "invest_key";
	public static final String PROJECT_KEY = "project_key";
	public static final String ORDER_ID_KEY = "order_id";

	/**
	 * Values of INVEST_KEY. A missing extra counts as NORMAL_INVEST. Any other value leaves the
	 * title and the type label unset in initView.
	 */
	public static final int LEAD_INVEST = 0;
	public static final int NORMAL_INVEST = 1;

	private int investType;
	private StockProjectBasicInfo projectInfo;
	private String orderId;

	/**
	 * Stays null until onGetStockOrderInfo gets result 0 with a non-null order. setOrderDetailView
	 * and setImageViewPager both check it.
	 */
	private StockOrderInfo repOrderInfo;
	/**
	 * One list is kept for the activity's whole life. It is cleared only when a new non-empty
	 * topic list arrives, so an empty list keeps the earlier images.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();

	@ViewInject(R.id.invest_complete_layout)
	private LinearLayout mInvestCompleteLayout;

	@ViewInject(R.id.title_left)
	private ImageView mLeftBtn;

	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;

	@ViewInject(R.id.lead_money)
	private TextView mLeadmoney;

	@ViewInject(R.id.ding_dan)
	private TextView mDingDan; // 订单

	@ViewInject(R.id.bond)
	private TextView mBond; // 保证金

	// 项目概览
	@ViewInject(R.id.project_name_tv)
	private TextView mProjectName;
	@ViewInject(R.id.xiang_mu_zong_e)
	private TextView mXiangMuZongE;
	// 当前完成

	@ViewInject(R.id.investment_probability)
	private TextView mInvestmentProbability;
	/**
	 * Bound to completed_tv, and setProjectMsgView puts the funded percentage here.
	 */
	@ViewInject(R.id.completed_tv)
	private TextView mTargetletedTv;
	/**
	 * Bound to target_tv, and setProjectMsgView puts the funded amount here.
	 */
	@ViewInject(R.id.target_tv)
	private TextView mCompletedTv;
	@ViewInject(R.id.project_progress)
	private ProgressBar mProjectProgress;
	@ViewInject(R.id.target_total)
	private TextView mTargetTotalTv;
	@ViewInject(R.id.end_time_tv)
	private TextView mEndTimeTv;
	@ViewInject(R.id.lead_will_type)
	private TextView mLeadWillType;
	@ViewInject(R.id.confirm_btn)
	private Button mConfirmBtn;
	private CycleViewPager cycleViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// intData must run first: initView branches on investType and projectInfo, and
		// getOrderDetail needs orderId.
		intData();
		initView();
		getOrderDetail();
	}

	/**
	 * Missing extras leave projectInfo and orderId null. A null orderId is still sent as the order
	 * request's claim id.
	 */
	private void intData() {
		Intent intent = getIntent();
		investType = intent.getIntExtra(INVEST_KEY, NORMAL_INVEST);
		projectInfo = intent.getParcelableExtra(PROJECT_KEY);
		orderId = intent.getStringExtra(ORDER_ID_KEY);
	}

	/**
	 * The progress shown here is hidden only by onGetStockOrderInfo or by onRequestError for this
	 * request type.
	 */
	private void getOrderDetail() {
		setCancelable(false);
		showProgress(true);
		GetStockOrderInfoRequest mGetStockOrderInfoRequest = new GetStockOrderInfoRequest(
				this);
		mGetStockOrderInfoRequest.reqClaimId = orderId;
		RequestManager.getInstance().sendRequest(
				mGetStockOrderInfoRequest);
	}

	private void initView() {
		mLeftBtn.setImageResource(R.drawable.search_title_back);
		mLeftBtn.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setVisibility(View.VISIBLE);
		if (investType == LEAD_INVEST) {
			mCenterTextView.setText(R.string.lead_invest);
			mLeadWillType.setText(R.string.lead_money);
		} else if (investType == NORMAL_INVEST) {
			mCenterTextView.setText(R.string.normal_invest);
			mLeadWillType.setText(R.string.normal_money);
		}
		// The project is fetched only when one came with the intent. Its reply replaces
		// projectInfo and redraws through onStockBasicProjectFetched.
		if (projectInfo != null) {
			StockBasicProjectRequest mStockBasicProjectRequest = new StockBasicProjectRequest(
					this);
			mStockBasicProjectRequest.reqProjectId = projectInfo.sprjId;
			RequestManager.getInstance().sendRequest(
					mStockBasicProjectRequest);
		}
		setProjectMsgView();
	}

	/**
	 * Runs twice at most: once from initView with the intent's project, and once more when the
	 * fetched project arrives. With a null project nothing is drawn and the earlier text stays.
	 */
	private void setProjectMsgView() {
		if (projectInfo != null) {
			String yuan = getString(R.string.yuan);
			mProjectName.setText(projectInfo.sprjName);
			mXiangMuZongE.setText(String.format(yuan, projectInfo.sprjFinancing + ""));
			String targetrenfhFormat = getString(R.string.target_rmb_fh);
			String renfhFormat = getString(R.string.rmb_fh);
			String dayFormat = getString(R.string.day);
			String rgJe = String.format(renfhFormat,
					"" + projectInfo.sprjRgje);
			// Server time is estimated as local time plus the application's stored time
			// difference.
			long currentSyncTime = WCApplication.getInst().getTimeDifference();
			long currentLocalTime = System.currentTimeMillis();
			long currentServerTime = currentSyncTime + currentLocalTime;
			// sprjCreateTime is in seconds, so it is scaled to milliseconds, and the age is
			// truncated to whole days. For example, a project created 10.5 days ago gives opened =
			// 10.
			int opened = new Long(
					(currentServerTime - projectInfo.sprjCreateTime * 1000L) / 1000 / 60 / 60 / 24)
					.intValue();
			// The percentage is truncated by the int cast, so a rate of 45.8 shows as "45%" and
			// sets progress 45.
			mInvestmentProbability.setText(new StringBuilder().append((int)projectInfo.sprjRgb).append("%")
					.toString());
			mProjectProgress.setProgress((int)projectInfo.sprjRgb);
			ConstantUtil.chageTextColor(mTargetletedTv, (int)projectInfo.sprjRgb + "",
					(int)projectInfo.sprjRgb + "%", getResources().getColor(R.color.red));
			ConstantUtil.chageTextColor(mCompletedTv,
					"" + projectInfo.sprjRgje, rgJe, getResources()
							.getColor(R.color.red));
			mTargetTotalTv.setText(String.format(targetrenfhFormat,
					projectInfo.sprjFinancing + ""));
			// Days left is sprjMjsj minus opened. With sprjMjsj 30 and opened 10 it shows 20. It
			// becomes negative once opened exceeds sprjMjsj.
			ConstantUtil.chageTextColor(mEndTimeTv, projectInfo.sprjMjsj - opened + "",
					String.format(dayFormat, projectInfo.sprjMjsj - opened + ""),
					getResources().getColor(R.color.red));
		}
	}

	/**
	 * Each call creates a new CycleViewPager and replaces whatever fragment sits in the container.
	 * commitAllowingStateLoss lets the commit go through even after the activity state has been
	 * saved. A null topic list is treated as empty.
	 */
	private void setImageViewPager() {
		if (repOrderInfo != null) {
			cycleViewPager = new CycleViewPager();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.project_pic_viewpager, cycleViewPager);
			ft.commitAllowingStateLoss();
			List<String> topicList = repOrderInfo.topicList;
			if (topicList == null) {
				topicList = new ArrayList<String>();
			}
			if (topicList.size() > 0) {
				views.clear();
				for (int i = 0; i < topicList.size(); i++) {
					views.add(ViewFactory.getImageView(EBCFPayCompleteActivity.this,
							topicList.get(i)));
				}
			}
			cycleViewPager.setVisibleAdvert(false);
			cycleViewPager.setVisibleIndicator(false);
			cycleViewPager.setData(views, null, null, null, null);
		}
	}

	@OnClick({ R.id.title_left, R.id.confirm_btn })
	private void viewOnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.confirm_btn:
			onBackPressed();
			break;
		}
	}

	/**
	 * A failed project request is ignored, so the summary keeps the intent's project. Only the
	 * order request's failure hides the progress.
	 */
	@Override
	public void onRequestError(RequestBase request) {
		if (request instanceof GetStockOrderInfoRequest) {
			showProgress(false);
		} else if (request instanceof StockBasicProjectRequest) {

		}
	}

	/**
	 * Result 0 is success. Any other code shows a failure toast. A successful reply with a null
	 * order hides the progress and draws nothing.
	 */
	@Override
	public void onGetStockOrderInfo(GetStockOrderInfoRequest request) {
		showProgress(false);
		if (request.repResult == 0) {
			repOrderInfo = request.repOrderInfo;
			if (repOrderInfo != null) {
				setOrderDetailView();
			}
		} else {
			ToastUtils.showShort(this, R.string.get_order_filed);
		}
	}

	/**
	 * Fills the order number and the two amounts, each put through the yuan format string, after
	 * rebuilding the image pager.
	 */
	private void setOrderDetailView() {
		if (repOrderInfo != null) {
			setImageViewPager();
			String yuan = getString(R.string.yuan);
			mDingDan.setText(repOrderInfo.claimId);
			mLeadmoney.setText(String.format(yuan, repOrderInfo.z_cost + ""));
			mBond.setText(String.format(yuan, repOrderInfo.sj_cost + ""));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.getInstance().removeHandler(this);
	}

	/**
	 * The reply replaces projectInfo even when it is null. In that case setProjectMsgView draws
	 * nothing and the intent's values stay on screen.
	 */
	@Override
	public void onStockBasicProjectFetched(StockBasicProjectRequest request) {
		projectInfo = request.repBasicInfo;
		setProjectMsgView();
	}

}
