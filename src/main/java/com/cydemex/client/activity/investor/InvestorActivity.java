/*
 * Shows a paged, pull-to-refresh list of common investors and lets a signed-in user apply to
 * become one. onCreate sets up the title and adapter, then asks for the first page of 20. Refresh
 * restarts at offset 0, load-more reuses startIndex, and the fetch callback either replaces or
 * extends the list before moving startIndex to the list size. The title button sends users without
 * a stored userid and token to login; otherwise it fetches auth info, and the returned type and
 * userStatus pick the authentication screen to open. Tapping a row opens that investor's details.
 */
package com.cydemex.client.activity.investor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.activity.authentication.RealNameAuthenticationActivity;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.activity.mine.CompanyAuthenticationActivity;
import com.cydemex.client.activity.mine.CompanyInvestorAuthenticationActivity;
import com.cydemex.client.activity.mine.PersonInvestorsAuthenticationActivity;
import com.cydemex.client.activity.mine.PersonalAuthenticationActivity;
import com.cydemex.client.bean.AuthInfo;
import com.cydemex.client.bean.CommonInvesterInfo;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.investor.CommonInvestorListRequest;
import com.cydemex.client.request.user.auth.GetAuthInfoRequest;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_investor)
public class InvestorActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		CommonInvestorListRequest.RewardGoodInfoListRequestListener,
		GetAuthInfoRequest.GetAuthInfoRequestListener, MsgListView.IXListViewListener {

	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;

	@ViewInject(R.id.title_right_tv)
	private TextView mRightTextView;

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	/**
	 * Offset for the next page request; after each successful fetch it equals the number of loaded
	 * items.
	 */
	private int startIndex = 0;
	private String keyword = "";

	@ViewInject(R.id.investor_list)
	private MsgListView mListView;
	private InvestorBaseAdapter mInvestorBaseAdapter;
	/**
	 * Last offset confirmed by a successful fetch, restored on error so a failed refresh does not
	 * leave startIndex at 0.
	 */
	private int oldStartIndex = startIndex;

	/**
	 * Shared with the adapter. A first-page fetch replaces this reference, so the adapter must be
	 * re-pointed through its setter each time.
	 */
	public List<CommonInvesterInfo> mCommonInvesterInfoList = new ArrayList<CommonInvesterInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();

		initView();
		initData();
		sendRequest(startIndex);
	}

	@OnClick({ R.id.title_right_tv })
	private void viewOnclick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			String user_id = PreferenceUtils.getPrefString(this,
					"userid", "");
			String token = PreferenceUtils.getPrefString(this,
					"token", "");
			// A missing user id or token means the user is not logged in, so the login screen
			// opens instead of the application flow.
			if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
				Intent intent = new Intent(InvestorActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				DataReportManager.saveDataReport(DataReportManager.Page.Page,
						DataReportManager.Action.ActionApplyCertification, mPageName);
				getAuthInfo();
			}

			break;

		default:
			break;
		}
	}
	
	@Override
	public void onAuthInfoFetched(GetAuthInfoRequest request) {
		showProgress(false);
		final AuthInfo authInfo = request.repAuthInfo;
		int type = authInfo.type;
		int userStatus = authInfo.userStatus;
		// The toast is only a hint, and switchType still runs whatever userStatus is.
		if (userStatus != 2) {
			ToastUtils.showLong(InvestorActivity.this,
					"进行实名认证后才能申请投资人");
		}

		switchType(type, userStatus);
	}

	/**
	 * Type 0 opens real-name authentication, types 1 and 2 are routed by userStatus, and any other
	 * type does nothing. For example, type 2 with status 0 opens company authentication, while
	 * type 2 with status 1 opens company investor authentication.
	 */
	private void switchType(int type, int userStatus) {
		switch (type) {
		case 0:
			// 实名认证
			Intent authentIntent = new Intent(
					InvestorActivity.this,
					RealNameAuthenticationActivity.class);
			startActivity(authentIntent);
			break;
		case 1:
			switchUserStatus(type, userStatus);
			break;
		case 2:
			switchUserStatus(type, userStatus);
			break;
		default:
			break;
		}
	}

	/**
	 * Status 0 leads to the first authentication step (personal or company), and every other
	 * status leads to the matching investor authentication screen.
	 */
	private void switchUserStatus(int type, int userStatus) {
		switch (userStatus) {
		case 0:
			switchUserStatusAndType1(type);
			break;
		default:
			switchUserStatusAndType2(type);
			break;
		}
	}

	private void switchUserStatusAndType1(int type) {
		switch (type) {
		case 1:
			// 个人认证
			Intent authentIntent1 = new Intent(getApplicationContext(),
					PersonalAuthenticationActivity.class);
			startActivity(authentIntent1);
			break;
		case 2:
			// 企业认证
			Intent authentIntent2 = new Intent(getApplicationContext(),
					CompanyAuthenticationActivity.class);
			startActivity(authentIntent2);
			break;
		default:
			break;
		}
	}

	private void switchUserStatusAndType2(int type) {
		switch (type) {
		case 1:
			// 投资人认证
			Intent authentIntent1 = new Intent(
					InvestorActivity.this,
					PersonInvestorsAuthenticationActivity.class);
			startActivity(authentIntent1);
			break;
		case 2:
			// 投资人认证
			Intent authentIntent2 = new Intent(
					InvestorActivity.this,
					CompanyInvestorAuthenticationActivity.class);
			startActivity(authentIntent2);
			break;
		default:
			break;
		}
	}

	private void getAuthInfo() {
		// The progress dialog is hidden again in onAuthInfoFetched or in onRequestError.
		showProgress(true);
		GetAuthInfoRequest mGetAuthInfoRequest = new GetAuthInfoRequest(this);
		RequestManager.getInstance().sendRequest(mGetAuthInfoRequest);
	}

	private void initView() {
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.investor);
		mRightTextView.setVisibility(View.VISIBLE);

		mRightTextView.setText("申请投资人");
	}

	private void initData() {
		mInvestorBaseAdapter = new InvestorBaseAdapter(this,
				mCommonInvesterInfoList);
		mListView.setAdapter(mInvestorBaseAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the tag_second tag that InvestorBaseAdapter.getView sets on each
		// row. Any view without that tag yields null, and then nothing opens.
		CommonInvesterInfo mCommonInvesterInfo = (CommonInvesterInfo) view
				.getTag(R.id.tag_second);
		if (mCommonInvesterInfo != null) {
			Intent intent = new Intent(InvestorActivity.this,
					InvestorDetailsActivity.class);
			intent.putExtra(InvestorDetailsActivity.INVESTOR_KEY,
					mCommonInvesterInfo);
			startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The parameter shadows the field. The page size is fixed at 20, and the result arrives in
	 * onRewardGoodInfoListFetched or onRequestError.
	 */
	private void sendRequest(int startIndex) {
		CommonInvestorListRequest request = new CommonInvestorListRequest(this);
		request.reqStartindex = startIndex;
		request.reqPagecount = 20;
		RequestManager.getInstance().sendRequest(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		// startIndex already equals the number of items loaded, so with 40 items shown this asks
		// for offset 40.
		sendRequest(startIndex);
	}

	@Override
	public void onRefresh() {
		startIndex = 0;
		sendRequest(startIndex);
	}

	/**
	 * Back finishes only if pressed within 2000 ms of the press that showed the toast. For
	 * example, presses at 10000 and 11500 ms differ by 1500, which is not more than 2000, so the
	 * activity finishes. The menu key is swallowed, and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCatch = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				ToastUtils.showShort(this, R.string.pressed_again_exit);
				mExitTime = System.currentTimeMillis();
				return true;
			} else {
				finish();
			}
			isCatch = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			isCatch = true;
		} else {
			isCatch = super.onKeyDown(keyCode, event);
		}
		return isCatch;
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		// An auth-info failure only hides the progress dialog. Any other failure is treated as a
		// list failure: the spinners stop and startIndex is restored.
		if (request instanceof GetAuthInfoRequest) {
			showProgress(false);
		} else {
			mListView.stopLoadMore();
			mListView.stopRefresh();
			startIndex = oldStartIndex;
		}
	}

	@Override
	public void onRewardGoodInfoListFetched(CommonInvestorListRequest request) {
		// A page from offset 0 replaces the list by reference, and later pages are appended. The
		// adapter is then re-pointed because the reference may have changed.
		if (request.reqStartindex == 0) {
			mCommonInvesterInfoList = request.repCommonInvesterInfoList;
		} else {
			mCommonInvesterInfoList.addAll(request.repCommonInvesterInfoList);
		}

		mListView.stopLoadMore();
		mListView.stopRefresh();
		mInvestorBaseAdapter.setommonInvesterInfoList(mCommonInvesterInfoList);
		mInvestorBaseAdapter.notifyDataSetChanged();
		// The next offset is the total loaded. For example, 20 items plus a page of 20 gives 40.
		startIndex = mCommonInvesterInfoList.size();
		oldStartIndex = startIndex;
	}
}
