/*
 * Drives the login screen, either by account and password or by a QQ, WeChat or Weibo sign-in, and
 * each path ends in a LoginRequest sent through RequestManager. viewOnClick sets mLoginType (0
 * password, 1 WeChat, 2 Weibo, 3 QQ) before starting a flow. Each third-party callback stores the
 * returned id in mOpenId and calls login(), which fills the request according to that type.
 * onLogin then saves the user id and token and finishes, or opens BoundActivity for an unbound id.
 * A bound third-party login instead fetches user info, so that onUserInfoFetched can save a
 * display name before closing. WeChat results arrive through a listener registry on
 * WXEntryActivity, joined in onCreate and left in onDestroy.
 */
package com.cydemex.client.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.UserInfo;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.GetUserInfoRequest;
import com.cydemex.client.request.user.GetWeiXinTokenRequest;
import com.cydemex.client.request.user.LoginRequest;
import com.cydemex.client.utils.AccountManageHelper;
import com.cydemex.client.utils.MD5;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.wxapi.WXEntryActivity;

import org.json.JSONObject;

/**
 * initTitleView dereferences the ViewInject fields directly, so they must already be bound to
 * views of this layout when onCreate calls initView.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements GetUserInfoRequest.GetUserInfoRequestListener,
		GetWeiXinTokenRequest.OnGetWeiXinTokenListener, LoginRequest.OnLoginListener,
		WXEntryActivity.OnGetAccessTokenUrlListener {

	@ViewInject(R.id.tv_forget)
	private TextView mTvForget;

	@ViewInject(R.id.title_left)
	private ImageView mLeftTileBtn;
	@ViewInject(R.id.title_center)
	private View mTitleCenter;
	@ViewInject(R.id.title_text)
	private TextView mTitle;

	@ViewInject(R.id.et_username)
	private EditText mEtUsername;
	@ViewInject(R.id.et_password)
	private EditText mEtPassword;
	@ViewInject(R.id.btn_login)
	private Button mBtnLogin;
	@ViewInject(R.id.btn_register)
	private TextView mTvRegister;

	@ViewInject(R.id.tv_qq_login)
	private TextView mTvQQLogin;
	@ViewInject(R.id.tv_weixin_login)
	private TextView mTvWXLogin;
	@ViewInject(R.id.tv_weibo_login)
	private TextView mTvWBLogin;

	/**
	 * Chooses the branch in login() and onLogin: 0 is account and password, 1 WeChat, 2 Weibo, 3
	 * QQ, as set in viewOnClick; every non-zero value takes the open-id path.
	 */
	private int mLoginType = 0;
	/**
	 * Id from the latest third-party callback, sent as reqOpenId and passed to BoundActivity; it
	 * keeps its value until a later callback overwrites it.
	 */
	private String mOpenId = "";

	/**
	 * Static so onActivityResult can forward the Weibo SSO result; it stays null until the first
	 * Weibo click, and while null that forwarding is skipped.
	 */
	public static SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();
		initView();
		// Paired with the removal in onDestroy, so that a destroyed screen no longer receives
		// onGetAccessTokenUrl.
		WXEntryActivity.addGetAccessTokenUrlListener(this);
	}

	@Override
	protected void onDestroy() {
		WXEntryActivity.removeGetAccessTokenUrlListener(this);
		super.onDestroy();
	}

	private void initView() {
		initTitleView();
	}

	private void initTitleView() {
		mTitleCenter.setVisibility(View.GONE);
		mLeftTileBtn.setVisibility(View.VISIBLE);

		mTitle.setVisibility(View.VISIBLE);
		mLeftTileBtn.setImageResource(R.drawable.search_title_back);
		mTitle.setText(R.string.login);
	}

	@OnClick({ R.id.title_left, R.id.tv_forget, R.id.btn_login,
			R.id.btn_register, R.id.tv_qq_login, R.id.tv_weixin_login,
			R.id.tv_weibo_login })
	private void viewOnClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_login:
			DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionLogin,
					mPageName);
			// Must be reset before login(), because login() branches on mLoginType and a leftover
			// non-zero value from a third-party attempt would send an open-id request instead.
			mLoginType = 0;
			login();
			break;
		case R.id.tv_forget:
			DataReportManager.saveDataReport(DataReportManager.Page.Page,
					DataReportManager.Action.ActionForgetPassword, mPageName);
			intent = new Intent(this, RetrievePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_register:
			DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionRegister,
					mPageName);
			intent = new Intent(this, RegisterActivity.class);
			// Request code 10002 lets onActivityResult close this screen when registration comes
			// back with RESULT_OK.
			startActivityForResult(intent, 10002);
			break;
		case R.id.tv_qq_login:
			DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionQQLogin,
					mPageName);
			mLoginType = 3;
			// The QQ result reaches loginListener; onActivityResult forwards request codes 11101
			// and 10102 to Tencent with that same listener.
			AccountManageHelper.getInstance().qqLogin(this, "all", loginListener);
			break;
		case R.id.tv_weixin_login:
			DataReportManager.saveDataReport(DataReportManager.Page.Page,
					DataReportManager.Action.ActionWeiXinLogin, mPageName);
			mLoginType = 1;
			// The WeChat flow resumes in onGetAccessTokenUrl once WXEntryActivity reports a token
			// URL.
			AccountManageHelper.getInstance().SendWxAuthReqeust();
			break;
		case R.id.tv_weibo_login:
			DataReportManager.saveDataReport(DataReportManager.Page.Page,
					DataReportManager.Action.ActionWeiBoLogin, mPageName);
			mLoginType = 2;
			// Stored in the static field so onActivityResult can hand the SSO callback back to
			// this handler; authListener receives the outcome.
			mSsoHandler = AccountManageHelper.getInstance().getWBSsoHandler(this);
			mSsoHandler.authorize(authListener);
			break;
		case R.id.title_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one LoginRequest with device fields (model and ANDROID_ID). For type 0 it adds the
	 * typed credentials; for any other type it adds the open id and the type. The reply arrives in
	 * onLogin, or in onRequestError on failure.
	 */
	private void login() {
		String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		// device id
		LoginRequest mLoginRequest = new LoginRequest(this);
		mLoginRequest.reqClientName = Build.MODEL;
		mLoginRequest.reqClientOS = "Android";
		mLoginRequest.reqClientSN = android_id;
		mLoginRequest.reqClientType = "Android";
		switch (mLoginType) {
		case 0:
			Editable userName = mEtUsername.getText();
			Editable passWord = mEtPassword.getText();
			String passWordstr = passWord.toString();
			// Only the password path validates input; an empty name is reported first, so with
			// both fields empty only user_not_null is shown.
			if (userName != null && passWord != null) {
				if (TextUtils.isEmpty(userName.toString())
						|| TextUtils.isEmpty(passWordstr)) {
					if(TextUtils.isEmpty(userName.toString())){
						ToastUtils.showShort(this, R.string.user_not_null);
					}else if(TextUtils.isEmpty(passWord.toString())){
						ToastUtils.showShort(this, R.string.password_not_null);
					}
					return;
				}
				mLoginRequest.reqLoginName = userName.toString();
				mLoginRequest.reqPassword = passWordstr;
				RequestManager.getInstance().sendRequest(mLoginRequest);
			}
			break;
		default:
			// This progress is hidden again in every onLogin branch except a bound third-party
			// account, where it stays until onUserInfoFetched or onRequestError.
			showProgress(true);
			mLoginRequest.reqOpenId = mOpenId;
			mLoginRequest.reqLoginType = mLoginType;
			RequestManager.getInstance().sendRequest(mLoginRequest);
			break;
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		ToastUtils.showShort(this, R.string.login_error_message);
		showProgress(false);
	}

	@Override
	public void onLogin(LoginRequest request) {
		Log.d("login", "request.repUserID : " + request.repUserID);

		// repResult codes: 0 success, 1 and 2 both show the login error, 4 opens BoundActivity,
		// anything else only hides the progress.
		if (request.repResult == 0) {// login_success
			switch(mLoginType){
			// Password login saves the id, the token, the login name and the MD5.getMD5Str digest
			// of the password, then closes.
			case 0:
				// 保存信息
				PreferenceUtils.setPrefString(this, "userid",request.repUserID);
				PreferenceUtils.setPrefString(this, "token",request.repToken);
				PreferenceUtils.setPrefString(this, "USERNAME",request.reqLoginName);
				PreferenceUtils.setPrefString(this, "PASSWORD",MD5.getMD5Str(request.reqPassword));
				showProgress(false);
				finish();
				break;
			default:
				String userId = request.repUserID;
				// A user id of "0" on success is handled like result 4: BoundActivity receives the
				// type and open id under request code 1001.
				if ("0".equals(userId)) { // 未绑定 直接跳转至绑定页面
					Intent intent = new Intent(getApplicationContext(), BoundActivity.class);
					intent.putExtra("loginType", mLoginType);
					intent.putExtra("openId", mOpenId);
					startActivityForResult(intent, 1001);
					showProgress(false);
				} else {
					String token = request.repToken;
					PreferenceUtils.setPrefString(this, "userid",userId);
					PreferenceUtils.setPrefString(this, "token",token);
					// Id and token are already saved at this point; onUserInfoFetched then stores
					// the display name and finishes.
					GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(this);
					RequestManager.getInstance().sendRequest(mGetUserInfoRequest);
				}
				break;
			}
		} else if (request.repResult == 1) {// login failed
			ToastUtils.showShort(this, R.string.login_error_message);
			showProgress(false);
		} else if (request.repResult == 2) {// login failed
			ToastUtils.showShort(this, R.string.login_error_message);
			showProgress(false);
		} else if (request.repResult == 4) {// 未绑定
			Intent intent = new Intent(getApplicationContext(), BoundActivity.class);
			intent.putExtra("loginType", mLoginType);
			intent.putExtra("openId", mOpenId);
			startActivityForResult(intent, 1001);
			showProgress(false);
		} else {
			showProgress(false);
		}
	}

	// wechat
	@Override
	public void onGetAccessTokenUrl(String url) {
		GetWeiXinTokenRequest request = new GetWeiXinTokenRequest(this);
		request.reqUrl = url;
		RequestManager.getInstance().sendRequest(request);
	}

	@Override
	public void onGetWeiXinToken(GetWeiXinTokenRequest request) {
		// A null or empty openid ends the WeChat attempt with no message, and mLoginType stays 1.
		if (request.repOpenid != null && !"".equals(request.repOpenid)) {
			mOpenId = request.repOpenid;
			// do login success
			login();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from BoundActivity (1001) closes this screen whatever its result code, while
		// registration (10002) closes it only on RESULT_OK; the early return skips the SDK
		// forwarding below.
		if (requestCode == 1001 || (requestCode == 10002 && resultCode == RESULT_OK)) { // 绑定 跳转 | 注册成功
			finish();
			return;
		}
		// QQ login / app bar request codes
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
		// Runs for every request code not handled above, once a Weibo attempt has created the
		// handler.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only doComplete is overridden; BaseUiListener filters out null and empty QQ responses before
	 * they reach it.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			mOpenId = values.optString("openid");
			// do login success
			login();
		}
	};

	/****************************** QQ **********************************/
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if(response == null){
				Toast.makeText(LoginActivity.this, R.string.login_fail,Toast.LENGTH_SHORT).show();
			}else{
				JSONObject jsonResponse = (JSONObject) response;
				// An empty JSON object counts as failure; any non-empty object is treated as
				// success and passed to doComplete.
				if (jsonResponse != null && jsonResponse.length() == 0) {//登陆失败
					Toast.makeText(LoginActivity.this, R.string.login_fail,Toast.LENGTH_SHORT).show();
				}else{
					// do login
					Toast.makeText(LoginActivity.this, R.string.login_suc,Toast.LENGTH_SHORT).show();
					doComplete((JSONObject) response);//登陆成功
				}
			}
		}

		/**
		 * Hook for subclasses; it does nothing by default.
		 */
		protected void doComplete(JSONObject values) {
		}

		/**
		 * QQ errors and cancellation are ignored, so no message appears and mLoginType stays 3.
		 */
		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/****************************** WEIBO **********************************/
	WeiboAuthListener authListener = new WeiboAuthListener() {
		@Override
		public void onWeiboException(WeiboException arg0) {
		}

		@Override
		public void onComplete(Bundle values) {
			// The Weibo uid serves as the open id that login() sends.
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// do login success
			mOpenId = accessToken.getUid();
			login();
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, R.string.errcode_cancel,Toast.LENGTH_LONG).show();                
		}

	};

	@Override
	public void onUserInfoFetched(GetUserInfoRequest request) {
		// Falls back to the phone number when the user name is empty, so USERNAME holds whichever
		// of the two the server filled in.
		UserInfo userinfo = request.repUserInfo;
		String username = userinfo.userName;
		if (TextUtils.isEmpty(username)) {
			username = userinfo.phoneNumber;
		}
		// 保存信息
		PreferenceUtils.setPrefString(this, "USERNAME",username);
		showProgress(false);
		finish();
	}
}
