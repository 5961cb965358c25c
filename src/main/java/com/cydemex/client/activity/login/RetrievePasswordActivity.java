/*
 * Runs a password reset by SMS code. The get-code button checks the phone number, sends an SMS
 * code request and starts a 60-second countdown on the button, driven by mHandler posting message
 * 1 once a second. The submit button validates the whole form and sends a change-password request
 * that carries the MD5 of the new password. Replies come back through onSmsCodeSent,
 * onSmsPasswordChanged and onRequestError, which reset the countdown or hide the progress
 * according to the request type. mTime and mHandler are shared by the click handler, those
 * callbacks and onDestroy.
 */
package com.cydemex.client.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.SmsChangePasswordRequest;
import com.cydemex.client.request.user.SmsCodeRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.MD5Utils;
import com.cydemex.client.utils.ToastUtils;

/**
 * 类描述：找回密码界面
 */
@ContentView(R.layout.activity_retrieve_password)
public class RetrievePasswordActivity extends BaseActivity implements SmsChangePasswordRequest.SmsChangePasswordRequestListener, SmsCodeRequest.SmsCodeRequestListener {

	@ViewInject(R.id.btn_retrieve_password)
	private Button mBtnbtnRetrievePassword;//找回密码
	@ViewInject(R.id.tv_get_code)
	private Button mGetCode;//获取验证码
	@ViewInject(R.id.et_phone)
	private EditText mEtPhone;//手机号
	@ViewInject(R.id.et_code)
	private EditText mEtCode;//短信验证码
	@ViewInject(R.id.et_password)
	private EditText mEtPassword;//密码
	@ViewInject(R.id.et_re_password)
	private EditText mEtRePassword;//确认密码
	@ViewInject(R.id.title_text)
	private TextView mTitle;
	@ViewInject(R.id.title_left)
	private ImageView mLeftTileBtn;
	@ViewInject(R.id.title_center)
	private View mTitleCenter;
	
	/**
	 * Seconds left on the get-code countdown: set to 60 on each send, lowered by one per handler
	 * tick, and forced to 0 when the server reports that the code was not sent.
	 */
	private int mTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mPageName is inherited from BaseActivity and is the page identifier passed to the data
		// report when the submit button is tapped.
		mPageName = getClass().getName();
		initView();
	}
	
	/**
	 * Description:初始化view
	 *
	 */
	private void initView() {
		initTitleView();
	}
	
	/**
	 * Description:初始化标题栏
	 *
	 */
	private void initTitleView() {
		mTitleCenter.setVisibility(View.GONE);
		mLeftTileBtn.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mLeftTileBtn.setImageResource(R.drawable.search_title_back);

		mTitle.setText(R.string.retrieve_password);
	}

	@OnClick({
		R.id.title_left,
		R.id.tv_get_code,
		R.id.btn_retrieve_password
	})
	private void viewOnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left: // 标题栏左侧按钮
			onBackPressed();
			break;
			
		case R.id.tv_get_code:
			String phone = mEtPhone.getText().toString();
			// Only emptiness and a length of exactly 11 characters are checked here, so any
			// 11-character text passes on to the request.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showShort(this, R.string.phone_number_alert);
			} else if (phone.length() != 11) {
				ToastUtils.showShort(this, R.string.phone_number_num_alert);
			} else {
				SmsCodeRequest mSmsCodeRequest = new SmsCodeRequest(this);
				mSmsCodeRequest.reqPhone = phone;
				mSmsCodeRequest.reqReason = 2;
				RequestManager.getInstance().sendRequest(mSmsCodeRequest);
				
				// The countdown starts as soon as the request is queued, without waiting for a
				// reply, and the button stays disabled until the count reaches 0 or a failure
				// callback enables it again.
				mTime = 60;
				mGetCode.setText(mTime + "s");
				mGetCode.setEnabled(false);
				// Schedules the first tick one second from now; each tick schedules the next one
				// itself.
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
			break;
		case R.id.btn_retrieve_password:
			// The report is saved before startRegister validates anything, so it is recorded on
			// every tap, even when the form is rejected.
			DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionForgetPassword, mPageName);
			startRegister();
			break;
		}
	}
	
	// 验证码倒计时，每秒刷新一次按钮文字
	Handler mHandler = new Handler() {

		// Trace: mTime is 60 and the button shows "60s"; the first tick shows "59s", and the
		// sixtieth tick, about 60 seconds after the send, brings mTime to 0 and restores the send
		// label. Only message 1 is handled.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				mTime -- ;
				mGetCode.setText(mTime + "s");
				
				// Using <= rather than == also stops the chain if mTime was already 0 before the
				// tick, so the count never keeps going below zero.
				if(mTime <= 0){
					mGetCode.setEnabled(true);
					mGetCode.setText(R.string.send_sms_code);
				}else{
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		}
	};

	/**
	 * Description:校验输入并提交找回密码请求
	 *
	 */
	private void startRegister() {
		// The checks run in order and the first one that fails shows its toast and sends nothing.
		// A password is rejected if it is under 6 characters, if ConstantUtil.isNumeric accepts
		// it, or if it differs from the confirmation.
		String phone = mEtPhone.getText().toString(); 
		String code = mEtCode.getText().toString(); 
		String password = mEtPassword.getText().toString(); 
		String rePassword = mEtRePassword.getText().toString();
		
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showShort(this, R.string.phone_number_alert);
		} else if (TextUtils.isEmpty(code)) {
			ToastUtils.showShort(this, R.string.code_alert);
		} else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
			ToastUtils.showShort(this, R.string.password_alert);
		} else if (password.length() < 6) {
			ToastUtils.showShort(this, R.string.password_six_alert);
		} else if (ConstantUtil.isNumeric(password)) {
			ToastUtils.showShort(this, R.string.password_num_alert);
		} else if(!password.equals(rePassword)){
			ToastUtils.showShort(this, R.string.inconsistent_password);
		} else{
			
			// The progress shown here is hidden again in onSmsPasswordChanged or onRequestError.
			showProgress(true);
			
			// Only the hash goes into the request; the plain password is never set on it.
			String passwordMD5 = MD5Utils.stringMD5(password);
			
			SmsChangePasswordRequest mSmsChangePasswordRequest= new SmsChangePasswordRequest(this);
			mSmsChangePasswordRequest.reqPhone = phone;
			mSmsChangePasswordRequest.reqPasswd = passwordMD5;
			mSmsChangePasswordRequest.reqYzm = code;
			RequestManager.getInstance().sendRequest(mSmsChangePasswordRequest);
		}
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		// The request type tells which action failed. A failed code request stops the pending
		// ticks and enables the button so the user can ask again at once.
		if (request instanceof SmsCodeRequest) {
			mHandler.removeMessages(1);
			mGetCode.setEnabled(true);
			mGetCode.setText(R.string.send_sms_code);
			ToastUtils.showShort(this, R.string.get_sms_code_filed);
		} else if (request instanceof SmsChangePasswordRequest) {
			showProgress(false);
			ToastUtils.showShort(this, R.string.retrieve_password_failed);
		}
	}

	@Override
	public void onSmsCodeSent(SmsCodeRequest request) {
		// A result of 0 only shows a toast and lets the countdown run on. A result of 1 cancels it
		// and enables the button. Any other value changes nothing.
		if (request.repResult == 0) {
			ToastUtils.showShort(this, R.string.sms_code_to_phone);
		} else if (request.repResult == 1) {
			ToastUtils.showShort(this, R.string.get_sms_code_filed);
			mHandler.removeMessages(1);
			mTime = 0;
			mGetCode.setEnabled(true);
			mGetCode.setText(R.string.send_sms_code);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops any pending tick so the handler does not update the button after the activity is
		// destroyed.
		mHandler.removeMessages(1);
	}

	@Override
	public void onSmsPasswordChanged(SmsChangePasswordRequest request) {
		// Result 0 shows success and leaves the screen through onBackPressed. Results 1 and 2 keep
		// the screen open with the progress hidden and an error toast.
		if (request.repResult == 0) {
			ToastUtils.showShort(this, R.string.sms_passwd_suc);
			showProgress(false);
			onBackPressed();
		} else if (request.repResult == 1) {
			showProgress(false);
			ToastUtils.showShort(this, R.string.sms_code_error);
		} else if (request.repResult == 2) {
			showProgress(false);
			ToastUtils.showShort(this, R.string.phone_number_not_exist);
		}
	}
}
