/*
 * Shows the signed-in account's authentication status, fetched again with GetAuthInfoRequest on
 * every resume. The first status value picks between checking, authenticated and failed. When
 * authenticated, istzr then decides whether to offer ApplyInvestorsActivity or to show the
 * investor review state. A failed company check offers a button back to
 * CompanyAuthenticationActivity.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.AuthInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.auth.GetAuthInfoRequest;
import com.cydemex.client.utils.ToastUtils;

/**
 * 企业投资人认证
 * 
 */
@ContentView(R.layout.activity_companyinvertors)
public class CompanyInvestorAuthenticationActivity extends BaseActivity implements View.OnClickListener,
		GetAuthInfoRequest.GetAuthInfoRequestListener {

	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.bt_reauthor)
	private Button bt_reauthor;
	@ViewInject(R.id.title_left)
	private ImageView title_left;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.tv_personname)
	private TextView tv_personname;
	@ViewInject(R.id.tv_authenticationstate_title)
	private TextView tv_authenticationstate_title;
	@ViewInject(R.id.tv_authenticationstate)
	private TextView tv_authenticationstate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		initView();
	}

	private void initView() {
		title_text.setText(R.string.personalcertificate2);
	}

	@OnClick({ R.id.title_left, R.id.bt_submit, R.id.bt_reauthor })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			Intent intent = new Intent(getApplicationContext(), ApplyInvestorsActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_reauthor:
			// Finishing here means backing out of the re-opened form does not return to this
			// outdated status; the form opens a fresh status screen after its own submission.
			startActivity(new Intent(getApplicationContext(), CompanyAuthenticationActivity.class));
			finish();
			break;

		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Refetching on resume picks up changes made on screens started from here, such as an
		// investor application.
		getAuthInfo();

		super.onResume();
	}

	private void getAuthInfo() {
		showProgress(true);
		GetAuthInfoRequest mGetAuthInfoRequest = new GetAuthInfoRequest(this);
		RequestManager.getInstance().sendRequest(mGetAuthInfoRequest);
	}

	@Override
	public void onRequestError(RequestBase request) {
		ToastUtils.showShort(this, R.string.get_authinfo_failed);
		showProgress(false);
	}

	@Override
	public void onAuthInfoFetched(GetAuthInfoRequest request) {
		showProgress(false);
		AuthInfo authInfo = request.repAuthInfo;
		String userName = authInfo.userName;
		int userStatus = authInfo.userStatus;
		int istzr = authInfo.istzr;
		String iccard = authInfo.iccard;
		String messg = authInfo.messg;
		if (!TextUtils.isEmpty(userName)) {
			tv_personname.setText(userName);
		}
		String txt;
		switch (userStatus) {
		case 1:
			tv_authenticationstate.setText(R.string.auth_checking);
			break;
		case 2:
			tv_authenticationstate.setText(R.string.authored);
			switchIstzr(istzr, messg);
			break;
		case 3:
			bt_submit.setVisibility(View.GONE);
			bt_reauthor.setVisibility(View.VISIBLE);
			// The failure reason is shown in parentheses only when the server sends one.
			if (!TextUtils.isEmpty(messg)) {
				txt = getResources().getString(R.string.checkfailed) + "(" + messg + ")";
				tv_authenticationstate.setText(txt);
			} else {
				tv_authenticationstate.setText(R.string.checkfailed);
			}
			break;
		}
	}

	/**
	 * Applies only after company authentication passes. A value of 0 offers the apply button.
	 * Values 1 and 2 hide both buttons and retitle the status line for the investor review.
	 */
	private void switchIstzr(int istzr, String messg) {
		String txt;
		switch (istzr) {
		case 0:
			bt_submit.setVisibility(View.VISIBLE);
			bt_reauthor.setVisibility(View.GONE);
			break;
		case 1:
			bt_submit.setVisibility(View.GONE);
			bt_reauthor.setVisibility(View.GONE);
			tv_authenticationstate_title.setText(R.string.invest_status_title);
			tv_authenticationstate.setText(R.string.auth_checking);
			break;
		case 2:
			bt_submit.setVisibility(View.GONE);
			bt_reauthor.setVisibility(View.GONE);
			tv_authenticationstate_title.setText(R.string.invest_status_title);
			tv_authenticationstate.setText(R.string.auth_checked);
			break;
		// A rejected investor review shows the apply button again so the user can resubmit. The
		// server message is added in parentheses when present, for example checkfailed text
		// followed by "(…)".
		case 3:
			bt_submit.setVisibility(View.VISIBLE);
			bt_reauthor.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(messg)) {
				txt = getResources().getString(R.string.checkfailed) + "(" + messg + ")";
				tv_authenticationstate.setText(txt);
			} else {
				tv_authenticationstate.setText(R.string.checkfailed);
			}
			tv_authenticationstate_title.setText(R.string.invest_status_title);

			break;

		}
	}

}
