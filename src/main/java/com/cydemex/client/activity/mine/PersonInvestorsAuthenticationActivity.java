/*
 * Shows the user's real-name verification state and investor application state, and offers the
 * next step. Each onResume sends a GetAuthInfoRequest. onAuthInfoFetched then fills in the name
 * and ID number and sets the status text and the submit and re-verify buttons from userStatus. It
 * hands the verified case to switchIstzr, which reads the investor status. The submit button opens
 * ApplyInvestorsActivity, the re-verify button opens PersonalAuthenticationActivity and closes
 * this screen, and the back arrow just closes it.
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

@ContentView(R.layout.activity_personinvertors)
public class PersonInvestorsAuthenticationActivity extends BaseActivity implements View.OnClickListener, GetAuthInfoRequest.GetAuthInfoRequestListener {
	@ViewInject(R.id.title_left)
	private ImageView title_left;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.tv_personname)
	private TextView tv_personname;
	@ViewInject(R.id.tv_personidnumber)
	private TextView tv_personidnumber;
	@ViewInject(R.id.tv_authenticationstate)
	private TextView tv_authenticationstate;
	@ViewInject(R.id.bt_reauthor)
	private Button bt_reauthor;
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.tv_authenticationstate_title)
	private TextView tv_authenticationstate_title;
	
	private String status,userName,idNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		initView();
	}

	private void initView() {
		// Only the title is set here. Everything else is filled in by the reply to the request
		// sent in onResume.
		title_text.setText(R.string.personalcertificate);

	}

	@OnClick({ R.id.title_left, R.id.bt_submit, R.id.bt_reauthor })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_submit:
			Intent submit = new Intent(getApplicationContext(), ApplyInvestorsActivity.class);
			startActivity(submit);
			break;

		case R.id.bt_reauthor:
			Intent reAuthor = new Intent(getApplicationContext(), PersonalAuthenticationActivity.class);
			startActivity(reAuthor);
			// finish removes this screen. After a successful re-verification,
			// PersonalAuthenticationActivity opens a fresh copy of it.
			finish();
			break;

		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
        // Fetched on every resume rather than once in onCreate, so the state refreshes when the
        // user comes back from ApplyInvestorsActivity.
        getAuthInfo();
		super.onResume();
	}

    /**
     * 获取认证信息
     */
    private void getAuthInfo(){
        showProgress(true);

        GetAuthInfoRequest mGetAuthInfoRequest=new GetAuthInfoRequest(this);
        RequestManager.getInstance().sendRequest(mGetAuthInfoRequest);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // On failure the fields keep what they showed before, and only a toast reports the error.
        ToastUtils.showShort(this, R.string.get_authinfo_failed);
        showProgress(false);
    }

    @Override
    public void onAuthInfoFetched(GetAuthInfoRequest request) {
        showProgress(false);

        AuthInfo authInfo=request.repAuthInfo;
        String userName = authInfo.userName;//用户姓名
        int userStatus = authInfo.userStatus;//用户状态 0：未提交;1:审核中；2:已认证；3：审核失败
        int istzr = authInfo.istzr;//投资人手否已认证，0：未提交申请；1：申请中；2：已申请；3：申请失败
        String iccard = authInfo.iccard;//用户的身份证号
        String messg = authInfo.messg;//审核失败的原因

        // An empty name or ID number leaves the view's current text in place instead of blanking
        // it.
        if(!TextUtils.isEmpty(userName)){
            tv_personname.setText(userName);
        }
        if(!TextUtils.isEmpty(iccard)){
            tv_personidnumber.setText(iccard);
        }

        // A userStatus of 0 (not submitted) and any unlisted value match no case, so the status
        // text and buttons keep whatever they already show.
        switch (userStatus){
            case 1://审核中
                tv_authenticationstate.setText(R.string.auth_checking);
                break;
            case 2://已认证
                tv_authenticationstate.setText(R.string.authored);
                // Verified users go on to the investor status, which may overwrite the status text
                // set just above. For example, an istzr of 1 replaces it with auth_checking and
                // retitles the row.
                switchIstzr(istzr,messg);
                break;
            case 3://审核失败
                bt_submit.setVisibility(View.GONE);
                bt_reauthor.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(messg)){
                    // With a messg of "X", the text is the checkfailed string followed by "(X)".
                    String txt = getResources().getString(R.string.checkfailed) + "(" + messg + ")";
                    tv_authenticationstate.setText(txt);
                }else {
                    tv_authenticationstate.setText(R.string.checkfailed);
                }
                break;
        }
    }

    /**
     * 投资人标 认证
     *
     * @param istzr 投资人手否已认证，0：未提交申请；1：申请中；2：已申请；3：申请失败
     * @param messg 失败原因
     */
    private void switchIstzr(int istzr,String messg){
        // Values outside 0 to 3 change nothing, which leaves the "verified" text set by the
        // caller. Each handled case sets both buttons. Submit shows for 0 and 3 so the user can
        // apply or apply again, and re-verify is hidden in all four cases.
        switch (istzr){
            case 0://未提交申请
                bt_submit.setVisibility(View.VISIBLE);
                bt_reauthor.setVisibility(View.GONE);
                break;
            case 1://申请中
                bt_submit.setVisibility(View.GONE);
                bt_reauthor.setVisibility(View.GONE);
                tv_authenticationstate_title.setText(R.string.invest_status_title);
                tv_authenticationstate.setText(R.string.auth_checking);
                break;
            case 2://已申请
                bt_submit.setVisibility(View.GONE);
                bt_reauthor.setVisibility(View.GONE);
                tv_authenticationstate_title.setText(R.string.invest_status_title);
                tv_authenticationstate.setText(R.string.auth_checked);
                break;
            case 3://申请失败
                bt_submit.setVisibility(View.VISIBLE);
                bt_reauthor.setVisibility(View.GONE);
                // With no reason given, the state text shows the failure without a reason, and
                // the title switches to the investor status.
                if(!TextUtils.isEmpty(messg)){
                    String txt = getResources().getString(R.string.checkfailed) + "(" + messg + ")";
                    tv_authenticationstate.setText(txt);
                }else {
                    tv_authenticationstate.setText(R.string.checkfailed);
                }
                tv_authenticationstate_title.setText(R.string.invest_status_title);
                break;
        }
    }

}
