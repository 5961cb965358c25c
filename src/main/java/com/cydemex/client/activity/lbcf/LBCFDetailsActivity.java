/*
 * Shows one credit project's details screen: header figures, a three-tab panel for borrower data,
 * audit results and bid records, and a toolbar whose actions need a logged-in user. The intent
 * picks one of two modes: it carries either the whole project or only its id, and with only an id
 * the project is fetched. Replies arrive through the three listener methods, which store the
 * project, borrower data, bid list and favourite status in fields. They then redraw the header and
 * whichever tab columnSelectIndex marks. Every tab renderer clears the shared container before
 * adding rows, so any redraw replaces the tab's content.
 */
package com.cydemex.client.activity.lbcf;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.activity.chat.ChatActivity;
import com.cydemex.client.activity.chat.CommentsActivity;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.bean.AuditItem;
import com.cydemex.client.bean.BidRecordInfo;
import com.cydemex.client.bean.BorrowCompanyInfo;
import com.cydemex.client.bean.BorrowUserInfo;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.bean.ShareInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.credit.CreditProjectRequest;
import com.cydemex.client.request.user.ChangeFavouriteRequest;
import com.cydemex.client.request.user.IsFavouriteRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.TimeUtil;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_lbcf_details)
public class LBCFDetailsActivity extends BaseActivity implements CreditProjectRequest.CreditProjectRequestListener, ChangeFavouriteRequest.ChangeFavouriteRequestListener, IsFavouriteRequest.IsFavouriteRequestListener{
	/**
	 * Intent extra keys. VALUE_TYPE_KEY chooses whether PROJECT_BASIC_KEY or PROJECT_ID_KEY is
	 * read in initData.
	 */
	public static final String VALUE_TYPE_KEY = "value_type_key";
	public static final String PROJECT_BASIC_KEY = "project_basic_key";
	public static final String PROJECT_ID_KEY = "project_id_key";

	/**
	 * onCreate compares against the literals 0 and 1, so these values must stay 0 and 1.
	 */
	public static final int VALUE_TYPE_PROJECT_BASIC = 0;
	public static final int VALUE_TYPE_PROJECT_ID = 1;
	
	@ViewInject(R.id.details_back)
	private ImageView mBack;
	@ViewInject(R.id.details_customer_service)
	private TextView mCustomerService;
	@ViewInject(R.id.details_invetor)
	private TextView mDeatilsInvetor;
	@ViewInject(R.id.details_ping_lun)
	private TextView mPingLun;
	@ViewInject(R.id.details_collection)
	private TextView mCollection;
	@ViewInject(R.id.details_discussion_group)
	private TextView mDiscussionGroup;
	@ViewInject(R.id.details_share)
	private TextView mShare;
	
	@ViewInject(R.id.i_want_to_bid)
	private Button mWillThrow;
	
	@ViewInject(R.id.user_information_btn)
	private Button mUserInformationBtn;
	@ViewInject(R.id.audit_status_btn)
	private Button mAuditStatusBtn;
	@ViewInject(R.id.bid_record_btn)
	private Button mBidRrecordBtn;
	
	@ViewInject(R.id.project_name)
	private TextView mProjectName;
	@ViewInject(R.id.bid_total)
	private TextView mBidTotal;
	@ViewInject(R.id.repayment_period_tv)
	private TextView mRepaymentPeriodTv;
	@ViewInject(R.id.annual_interest_rate_tv)
	private TextView mAnnualInterestRateTv;
	@ViewInject(R.id.investment_probability)
	private TextView mInvestmentProbability;
	@ViewInject(R.id.target_total)
	private TextView mTargetTotalTv;
	/**
	 * Despite the name, this view is bound to target_tv and shows the raised amount cprjYrg.
	 */
	@ViewInject(R.id.target_tv)
	private TextView mCompletedTv;
	/**
	 * Bound to completed_tv, this view shows the progress percent.
	 */
	@ViewInject(R.id.completed_tv)
	private TextView mTargetletedTv;
	@ViewInject(R.id.surplus_money_tv)
	private TextView mSurplusMoneyTv;
	
	@ViewInject(R.id.project_progress)
	private ProgressBar mProjectProgress;
	
	@ViewInject(R.id.viewpager_content)
	private LinearLayout mDetailsContent;

	/**
	 * 0 = borrower info, 1 = audit status, 2 = bid record.
	 */
	private int columnSelectIndex = 0;
		
	/**
	 * Stays null until the intent or a fetch reply supplies it. While it is null, the bid, chat,
	 * comment and discussion actions do nothing.
	 */
	private CreditProjectInfo creditProjectInfo;
	/**
	 * Only one of these two is filled per fetch, chosen by cprjBorrowerIsUser. They are set only
	 * in onCreditProjectFetched, so in basic mode both stay null.
	 */
	private BorrowUserInfo repBorrowUserInfo;
	private BorrowCompanyInfo repBorrowCompanyInfo;
	private List<BidRecordInfo> repBidRecordInfoList;
	/**
	 * VALUE_TYPE_PROJECT_BASIC or VALUE_TYPE_PROJECT_ID, read once in initData.
	 */
	private int valueType;
	/**
	 * Set from the intent in id mode, or from the project in basic mode. The favourite requests send this value.
	 */
	private String projectId;
	/**
	 * Starts at 0, so the toggle works before the status reply arrives. 1 shows the pressed icon,
	 * and -1 blocks the toggle with a toast.
	 */
	private int mFavouriteStatus = 0;
	
	private ShareInfo shareInfo = new ShareInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		
		// initData must run first, because in basic mode initView already reads creditProjectInfo
		// to draw the description row.
		initData();
		initView();
		
		// In basic mode the project arrives through the intent and only its favourite status is
		// queried. Id mode fetches the project and
		// its favourite status separately. Either reply may arrive first.
		if(valueType == 0){
			setViewData();	
			if(creditProjectInfo != null){
				// projectId is filled here so the favourite requests sent later from viewOnClick
				// carry the project's id.
				projectId = creditProjectInfo.cprjId;
				IsFavouriteRequest mIsFavouriteRequest = new IsFavouriteRequest(this);
				mIsFavouriteRequest.reqProjId = projectId;
				RequestManager.getInstance().sendRequest(mIsFavouriteRequest);
			}
		}else if(valueType == 1){
			CreditProjectRequest mCreditProjectRequest = new CreditProjectRequest(this);
			mCreditProjectRequest.reqProjectId = projectId;
			RequestManager.getInstance().sendRequest(mCreditProjectRequest);
			
			IsFavouriteRequest mIsFavouriteRequest = new IsFavouriteRequest(this);
			mIsFavouriteRequest.reqProjId = projectId;
			RequestManager.getInstance().sendRequest(mIsFavouriteRequest);
		}
	}
	
	private void initView(){
		// At this point columnSelectIndex still holds its initial value 0, so only the borrower
		// tab is drawn on create.
		switch (columnSelectIndex) {
		case 0:
			mUserInformationBtn.setSelected(true);
			setUserOrCompanyMessageView();
			break;
		case 1:
			setAuditStatuMessageView();
			mAuditStatusBtn.setSelected(true);
			break;
		case 2:
			setBidRecordView();
			mBidRrecordBtn.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the header from creditProjectInfo. It is called on create in basic mode and again on
	 * each fetch reply. It does nothing while the project is null, so earlier text stays on
	 * screen.
	 */
	private void setViewData(){
		if (creditProjectInfo != null) {
			String targetrenfhFormat = getString(R.string.target_rmb_fh);
			String renfhFormat = getString(R.string.rmb_fh);
			String wanFormat = getString(R.string.wan);
			String mounthFormat = getString(R.string.mounth);
			
			mProjectName.setText(creditProjectInfo.cprjName);
			// The total is divided by 10000 before it goes into the wan format. For example, 500000
			// becomes "50.0".
			mBidTotal.setText("\u00A5"
					+ String.format(wanFormat, (creditProjectInfo.cprjCreditTotal/10000.0) + ""));
			
			mRepaymentPeriodTv.setText(String.format(mounthFormat, creditProjectInfo.cprjRepayDeadline));
			mAnnualInterestRateTv.setText(creditProjectInfo.cprjCreditRate + "%");
			
			// The stored offset is added to the local clock to estimate the server's time, and the
			// result is compared with cprjCreateTime, which is in seconds. For example, a project
			// created 50.5 hours ago gives opened = 50, because the division truncates.
			long timeDifference =WCApplication.getInst().getTimeDifference();
			long serverCurrentTimeMillis = System.currentTimeMillis() + timeDifference;
			int opened = new Long((serverCurrentTimeMillis - creditProjectInfo.cprjCreateTime*1000L)/1000/60/60).intValue();
			// Hours left in the funding period, which is cprjMjts days. For example, 3 days and
			// opened = 50 gives 72 - 50 = 22, shown as 0 days and 22 hours. Once the period has
			// passed, the value is held at 0, so both parts show 0.
			int lefttime = Math.max(0, creditProjectInfo.cprjMjts * 24 - opened);
			int leftday = lefttime/24;   
			// The format takes the whole days first, then the leftover hours (lefttime % 24).
			String endtime = String.format(getString(R.string.lbcf_time_alert_content), leftday + "", lefttime%24 + "");
			mInvestmentProbability.setText(endtime);
			
			// The cast drops the fraction, so a progress of 49.9 fills the bar to 49.
			mProjectProgress.setProgress((int) creditProjectInfo.cprjProgress);
			
			// The target total is shown in its raw unit, unlike the header total and the surplus,
			// which are divided by 10000.
			mTargetTotalTv.setText(String.format(targetrenfhFormat,
					creditProjectInfo.cprjCreditTotal + ""));
			
			// The same progress value is a percent for the text, so 50 shows as "50.0%".
			// The value text and the full label are passed separately so the value can be drawn in
			// red.
			ConstantUtil.chageTextColor(mTargetletedTv,
					creditProjectInfo.cprjProgress + "", creditProjectInfo.cprjProgress + "%",
					getResources().getColor(R.color.red));
			
			// The raised amount goes through the rmb format for the full label, and the bare
			// number is passed so that part is coloured red.
			String yrg = String.format(renfhFormat, creditProjectInfo.cprjYrg + "");
			ConstantUtil.chageTextColor(mCompletedTv, creditProjectInfo.cprjYrg + "", yrg,
					getResources().getColor(R.color.red));
			
			// What is left to raise: (total - raised) / 10000. For example, a total of 1,000,000
			// with 120,000 raised gives 88.0.
			mSurplusMoneyTv.setText("\u00A5" + String.format(wanFormat, 
					(creditProjectInfo.cprjCreditTotal - creditProjectInfo.cprjYrg)/10000.0));
		}
	}
	
	private void initData(){
		Intent intent = getIntent();
		// A missing type extra falls back to id mode, so a caller that sends only PROJECT_ID_KEY
		// still works.
		valueType = intent.getIntExtra(VALUE_TYPE_KEY, VALUE_TYPE_PROJECT_ID);
		if(valueType == VALUE_TYPE_PROJECT_BASIC){
			// In basic mode projectId is not read from the intent; onCreate copies it from the
			// project.
			creditProjectInfo = intent.getParcelableExtra(PROJECT_BASIC_KEY);
		}else if(valueType == VALUE_TYPE_PROJECT_ID){
			projectId = intent.getStringExtra(PROJECT_ID_KEY);
		}
	}
	
	@OnClick({R.id.details_back, R.id.details_invetor, R.id.details_ping_lun, R.id.details_collection,
			R.id.details_discussion_group, R.id.details_customer_service, R.id.details_share, R.id.i_want_to_bid,
			R.id.user_information_btn, R.id.audit_status_btn, R.id.bid_record_btn})
	private void viewOnClick(View v){
		// These seven toolbar actions need a login. Back and the three tab buttons skip this
		// check.
		if(v.getId() == R.id.details_customer_service ||
				v.getId() == R.id.details_invetor ||
				v.getId() == R.id.details_ping_lun ||
				v.getId() == R.id.details_collection ||
				v.getId() == R.id.details_discussion_group ||
				v.getId() == R.id.details_share ||
				v.getId() == R.id.i_want_to_bid){
			String user_id = PreferenceUtils.getPrefString(this, "userid", "");
			String token = PreferenceUtils.getPrefString(this, "token", "");
			// If either stored value is empty, the login screen opens and the return skips the
			// action entirely. The user must tap again after logging in.
			if(TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
		}
		
		switch (v.getId()) {
		case R.id.i_want_to_bid:
			// The whole project object is handed to the bid screen under "project_key". Before the
			// project loads, the tap does nothing.
			if (creditProjectInfo != null) {
				Intent intent =new Intent(this, WillBidActivity.class);
				intent.putExtra("project_key", creditProjectInfo);
				startActivity(intent);
			}
			break;
		case R.id.details_back:
			onBackPressed();
			break;
		case R.id.details_share:
			showShareView(shareInfo);
			break;
		case R.id.details_discussion_group:
			if(creditProjectInfo != null){
				Intent dgIntente = new Intent(this, ChatActivity.class);
				// chat_type_key 1 opens the discussion group, and the customer service case below
				// sends 0 to the same activity.
				dgIntente.putExtra("chat_type_key", 1);
				dgIntente.putExtra("project_id", creditProjectInfo.cprjId);
				dgIntente.putExtra("project_img", "");
				dgIntente.putExtra("project_name", creditProjectInfo.cprjName);
				startActivity(dgIntente);
			}
			break;
		case R.id.details_collection:
			// The toggle sends the opposite of the current status: 0 sends reqOpt 1 to add the
			// favourite, and 1 sends reqOpt 0 to remove it. The local status changes only when
			// onChangeFavourite runs.
			if(mFavouriteStatus == -1){
				ToastUtils.showShort(this, R.string.unknown_collection_status);
			}else{
				ChangeFavouriteRequest mChangeFavouriteRequest = new ChangeFavouriteRequest(this);
				mChangeFavouriteRequest.reqProjId = projectId;
				if(mFavouriteStatus == 0){
					mChangeFavouriteRequest.reqOpt = 1;
				}else if(mFavouriteStatus == 1){
					mChangeFavouriteRequest.reqOpt = 0;
				}
				RequestManager.getInstance().sendRequest(mChangeFavouriteRequest);
			}
			break;
		case R.id.details_customer_service:
			if(creditProjectInfo != null){
				Intent csIntente = new Intent(this, ChatActivity.class);
				csIntente.putExtra("chat_type_key", 0);
				csIntente.putExtra("project_id", creditProjectInfo.cprjId);
				csIntente.putExtra("project_img", "");
				csIntente.putExtra("project_name", creditProjectInfo.cprjName);
				startActivity(csIntente);
			}
			break;
		case R.id.details_ping_lun:
			if(creditProjectInfo != null){
				Intent plIntente = new Intent(this, CommentsActivity.class);
				plIntente.putExtra("project_id", creditProjectInfo.cprjId);
				plIntente.putExtra("project_img", "");
				plIntente.putExtra("project_name", creditProjectInfo.cprjName);
				startActivity(plIntente);
			}
			break;
		case R.id.details_invetor:
			ToastUtils.showShort(this, R.string.details_invetor);
			break;
		case R.id.user_information_btn:
			// A tab is redrawn only when it is not already selected. The three selected flags and
			// columnSelectIndex are updated together, so the highlighted button always matches the
			// drawn tab.
			if(columnSelectIndex != 0){
				mUserInformationBtn.setSelected(true);
				mAuditStatusBtn.setSelected(false);
				mBidRrecordBtn.setSelected(false);
				setUserOrCompanyMessageView();
				columnSelectIndex = 0;
			}
			break;
		case R.id.audit_status_btn:
			if(columnSelectIndex != 1){
				mUserInformationBtn.setSelected(false);
				mAuditStatusBtn.setSelected(true);
				mBidRrecordBtn.setSelected(false);
				setAuditStatuMessageView();
				columnSelectIndex = 1;
			}
			break;
		case R.id.bid_record_btn:
			if(columnSelectIndex != 2){
				mUserInformationBtn.setSelected(false);
				mAuditStatusBtn.setSelected(false);
				mBidRrecordBtn.setSelected(true);
				setBidRecordView();
				columnSelectIndex = 2;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the borrower tab from name/value rows. A personal borrower gets four rows with two
	 * pairs each. A company gets five rows, and its last row holds only the introduction.
	 */
	private void setUserOrCompanyMessageView() {
		mDetailsContent.removeAllViews();
		if(creditProjectInfo != null){
			// The branch follows the project's flag, not which info object happens to be set. If
			// the matching object is still null, only the description row below appears.
			if(creditProjectInfo.cprjBorrowerIsUser){
				if(repBorrowUserInfo != null){
					// Inflating with a null parent drops the layout parameters of the item's root
					// element, so the container's defaults apply.
					View item1 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_item, null);
					((TextView)item1.findViewById(R.id.text_name1)).setText(R.string.username);
					((TextView)item1.findViewById(R.id.text_value1)).setText(repBorrowUserInfo.borrowerName);
					((TextView)item1.findViewById(R.id.text_name2)).setText(R.string.nian_shou_ru);
					((TextView)item1.findViewById(R.id.text_value2)).setText(String.format(getString(R.string.wan), repBorrowUserInfo.annualEarning + ""));
					
					View item2 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_item, null);
					((TextView)item2.findViewById(R.id.text_name1)).setText(R.string.house);
					((TextView)item2.findViewById(R.id.text_value1)).setText(repBorrowUserInfo.house);
					((TextView)item2.findViewById(R.id.text_name2)).setText(R.string.xueli);
					((TextView)item2.findViewById(R.id.text_value2)).setText(repBorrowUserInfo.education);
					
					View item3 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_item, null);
					((TextView)item3.findViewById(R.id.text_name1)).setText(R.string.zhiwei);
					((TextView)item3.findViewById(R.id.text_value1)).setText(repBorrowUserInfo.jobtitle);
					((TextView)item3.findViewById(R.id.text_name2)).setText(R.string.fangdai);
					((TextView)item3.findViewById(R.id.text_value2)).setText(repBorrowUserInfo.housingLoans);
					
					View item4 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_item, null);
					((TextView)item4.findViewById(R.id.text_name1)).setText(R.string.chechan);
					((TextView)item4.findViewById(R.id.text_value1)).setText(repBorrowUserInfo.car);
					((TextView)item4.findViewById(R.id.text_name2)).setText(R.string.hunyin);
					((TextView)item4.findViewById(R.id.text_value2)).setText(repBorrowUserInfo.marriage);
					
					mDetailsContent.addView(item1);
					mDetailsContent.addView(item2);
					mDetailsContent.addView(item3);
					mDetailsContent.addView(item4);
				}				
			}else{
				if(repBorrowCompanyInfo != null){
					View item1 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_item, null);
					((TextView)item1.findViewById(R.id.text_name1)).setText(R.string.bcompany_name);
					((TextView)item1.findViewById(R.id.text_value1)).setText(repBorrowCompanyInfo.bcompanyName);
					((TextView)item1.findViewById(R.id.text_name2)).setText(R.string.bcompany_zhucheziben);
					((TextView)item1.findViewById(R.id.text_value2)).setText(repBorrowCompanyInfo.bcompanyZhucheziben);
					
					View item2 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_item, null);
					((TextView)item2.findViewById(R.id.text_name1)).setText(R.string.bcompany_shishouziben);
					((TextView)item2.findViewById(R.id.text_value1)).setText(repBorrowCompanyInfo.bcompanyShiShouZiBen);
					((TextView)item2.findViewById(R.id.text_name2)).setText(R.string.bcompany_createtime);
					((TextView)item2.findViewById(R.id.text_value2)).setText(repBorrowCompanyInfo.bcompanyCreatetime);
					
					View item3 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_item, null);
					((TextView)item3.findViewById(R.id.text_name1)).setText(R.string.bcompany_lastincoming);
					((TextView)item3.findViewById(R.id.text_value1)).setText(repBorrowCompanyInfo.bcompanyLastIncoming);
					((TextView)item3.findViewById(R.id.text_name2)).setText(R.string.bcompany_lastprofit);
					((TextView)item3.findViewById(R.id.text_value2)).setText(repBorrowCompanyInfo.bcompanyLastprofit);
					
					View item4 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_item, null);
					((TextView)item4.findViewById(R.id.text_name1)).setText(R.string.bcompany_planincoming);
					((TextView)item4.findViewById(R.id.text_value1)).setText(repBorrowCompanyInfo.bcompanyPlanIncoming);
					((TextView)item4.findViewById(R.id.text_name2)).setText(R.string.bcompany_planprofit);
					((TextView)item4.findViewById(R.id.text_value2)).setText(repBorrowCompanyInfo.bcompanyPlanProfit);
					
					View item5 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_item, null);
					((TextView)item5.findViewById(R.id.text_name1)).setText(R.string.bcompany_introduction);
					((TextView)item5.findViewById(R.id.text_value1)).setText(repBorrowCompanyInfo.bcompanyIntroduction);
					
					mDetailsContent.addView(item1);
					mDetailsContent.addView(item2);
					mDetailsContent.addView(item3);
					mDetailsContent.addView(item4);
					mDetailsContent.addView(item5);
				}				
			}
			
			// The description row is added whenever a project is present, even when no borrower
			// data has arrived. It always comes last in the tab.
			View item0 = getLayoutInflater().inflate(R.layout.lbcf_details_user_tab_content_message_item, null);
			((TextView)item0.findViewById(R.id.text_name1)).setText(R.string.jie_huan_miao_shu);
			((TextView)item0.findViewById(R.id.text_value1)).setText("  " + creditProjectInfo.cprjDiscription);
			mDetailsContent.addView(item0);			
		}
	}
	
	/**
	 * Draws the audit tab: a header row first, then one row per audit item of whichever borrower
	 * type the project has.
	 */
	private void setAuditStatuMessageView() {
		mDetailsContent.removeAllViews();

		// The header row is added before the project check, so it appears even while nothing has
		// loaded.
		View inflate = getLayoutInflater().inflate(R.layout.lbcf_details_audit_tab_content_message_item, mDetailsContent, false);
		mDetailsContent.addView(inflate);
		
		if(creditProjectInfo != null){
			if(creditProjectInfo.cprjBorrowerIsUser){
				if(repBorrowUserInfo != null){
					View item;
					for (AuditItem mAuditItem : repBorrowUserInfo.auditList) {
						item = getLayoutInflater().inflate(R.layout.lbcf_details_audit_tab_content_item, null);
						TextView tv = (TextView) item.findViewById(R.id.text_name1);
						tv.setText(mAuditItem.auditName);
						ImageView image = (ImageView) item.findViewById(R.id.text_value1);
						// Only the exact string "1" counts as passed. Any other result, including
						// null, shows the no-pass icon.
						image.setImageResource("1".equals(mAuditItem.auditResult) ? R.drawable.pass : R.drawable.no_pass);
						mDetailsContent.addView(item);
					}
				}				
			}else{
				if(repBorrowCompanyInfo != null){
					View item;
					for (AuditItem mAuditItem : repBorrowCompanyInfo.auditList) {
						Log.d("glg", mAuditItem.auditName);
						item = getLayoutInflater().inflate(R.layout.lbcf_details_audit_tab_content_item, null);
						TextView tv = (TextView) item.findViewById(R.id.text_name1);
						tv.setText(mAuditItem.auditName);
						ImageView image = (ImageView) item.findViewById(R.id.text_value1);
						image.setImageResource("1".equals(mAuditItem.auditResult) ? R.drawable.pass : R.drawable.no_pass);
						mDetailsContent.addView(item);
					}
				}				
			}
		}
	}
	

	/**
	 * Fills the bid record tab with one row per fetched bid: name, amount in yuan and bid time.
	 */
	private void setBidRecordView() {
		mDetailsContent.removeAllViews();
		if(repBidRecordInfoList != null){
			for (BidRecordInfo info : repBidRecordInfoList) {
				// Inflating with the container as parent but not attaching it keeps the row's
				// layout parameters. addView then attaches the row.
				View item = getLayoutInflater().inflate(R.layout.lbcf_investor_list_item, mDetailsContent, false);
				((TextView)item.findViewById(R.id.name)).setText(info.bName);
				((TextView)item.findViewById(R.id.money)).setText(String.format(getString(R.string.yuan), info.bMoney));
				// bTime is in seconds.
				((TextView)item.findViewById(R.id.tv_time)).setText(TimeUtil.getChatTime(info.bTime * 1000L));
				mDetailsContent.addView(item);
			}
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		Log.d("gang", "onRequestError");
	}

	@Override
	public void onCreditProjectFetched(CreditProjectRequest request) {
		Log.d("gang", "CreditProjectRequest");
		// The reply replaces the stored project even when it is null. The header then stays as it
		// was, and the tabs are not redrawn.
		creditProjectInfo = request.repProjectInfo;
		setViewData();		
		if(creditProjectInfo != null){
			// The bid list is stored for both borrower types, so the bid tab works whichever
			// branch runs below.
			repBidRecordInfoList = request.repBidRecordInfoList;
			if(creditProjectInfo.cprjBorrowerIsUser){
				repBorrowUserInfo = request.repBorrowUserInfo;
				Log.d("gang", String.valueOf(repBorrowUserInfo));
				// The tab is redrawn only after the borrower info is stored, so the user or audit
				// tab sees the fresh object.
				if(columnSelectIndex == 0){
					setUserOrCompanyMessageView();
				}else if(columnSelectIndex == 1){
					setAuditStatuMessageView();
				}else if(columnSelectIndex == 2){
					setBidRecordView();
				}
			}else{
				repBorrowCompanyInfo = request.repBorrowCompanyInfo;
				if(columnSelectIndex == 0){
					setUserOrCompanyMessageView();
				}else if(columnSelectIndex == 1){
					setAuditStatuMessageView();
				}else if(columnSelectIndex == 2){
					setBidRecordView();
				}
			}
		}else{
			Log.d("gang", "createFromCursor == null");
		}
	}

	@Override
	public void onIsFavourite(IsFavouriteRequest request) {
		// A result of 0 means repNum carries the status. Any other result is treated as not a
		// favourite, which leaves the toggle usable.
		if(request.repResult == 0){
			mFavouriteStatus = request.repNum;
		}else{
			mFavouriteStatus = 0;
		}
		
		// Only status 1 shows the pressed icon. Any other value, including -1, shows the normal
		// one.
		if(mFavouriteStatus == 1){
			mCollection.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_shop_fav_pressed), null, null);
		}else{
			mCollection.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_shop_fav_normal), null, null);
		}
	}

	@Override
	public void onChangeFavourite(ChangeFavouriteRequest request) {
		// The status is taken from the option that was sent, not from a value in the reply. For
		// example, after sending reqOpt 1 the status becomes 1 and the next tap sends 0.
		mFavouriteStatus = request.reqOpt;
		
		if(mFavouriteStatus == 1){
			mCollection.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_shop_fav_pressed), null, null);
			// The toast follows the new status: added to favourites for 1, removed for anything
			// else.
			ToastUtils.showShort(this, R.string.collection_success);
		}else{
			mCollection.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_shop_fav_normal), null, null);
			ToastUtils.showShort(this, R.string.cancel_collection);
		}
	}
	
}
