/*
 * Runs sign-up. The user requests an SMS code, which starts a 60-second countdown on the code
 * button driven by mHandler, then submits nickname, phone, code and password after local checks. A
 * successful RegisterRequest stores the user id and token and sets RESULT_OK, so LoginActivity
 * closes when this screen ends. It then registers and logs in a JMessage account derived from the
 * user id and sets its nickname, each step in a nested callback. Every outcome of that chain hides
 * the progress and leaves the screen. Countdown messages are removed on SMS failure and in
 * onDestroy.
 */
package com.cydemex.client.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.AgreementActivity;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.RegisterRequest;
import com.cydemex.client.request.user.SmsCodeRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements RegisterRequest.RegisterRequestListener,SmsCodeRequest.SmsCodeRequestListener{

	@ViewInject(R.id.check_agreement) 
	private CheckBox mCheckAgreement;
	@ViewInject(R.id.tv_agreement) 
	private TextView mTvAgreement;
	@ViewInject(R.id.et_phone) 
	private EditText mEtPhone;
	@ViewInject(R.id.et_code) 
	private EditText mEtCode;
	
	@ViewInject(R.id.btn_register) 
	private Button mBtnRegister;
	@ViewInject(R.id.et_password) 
	private EditText mEtPassword;
	@ViewInject(R.id.tv_get_code) 
	private Button mGetCode;
	@ViewInject(R.id.et_nick_name)
	private EditText mEtNickName;
	
	@ViewInject(R.id.title_left)
	private ImageView mLeftTileBtn;
	@ViewInject(R.id.title_center)
	private View mTitleCenter;
	@ViewInject(R.id.title_text)
	private TextView mTitle;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();
		initView();
	}

	private void initView(){
		initTitleView();
	}
	
	private void initTitleView() {
		mTitleCenter.setVisibility(View.GONE);
		mLeftTileBtn.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mLeftTileBtn.setImageResource(R.drawable.search_title_back);
		mTitle.setText(R.string.register);
	}
	
	@OnClick({R.id.title_left,R.id.tv_agreement,R.id.tv_get_code,R.id.btn_register})
	private void viewOnClick(View v){
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_agreement:
			intent = new Intent(this,AgreementActivity.class);
			// AgreementActivity receives the page address and its title as the url and title
			// extras.
			intent.putExtra("url", "http://www.crowdfund.example/info/zcxy");
			intent.putExtra("title", "示例网电子注册协议");
			startActivity(intent);
			break;
		case R.id.tv_get_code:
			String phone = mEtPhone.getText().toString();
			if(TextUtils.isEmpty(phone)){
				ToastUtils.showShort(this, R.string.phone_number_alert);
				return;
			}
			SmsCodeRequest mSmsCodeRequest = new SmsCodeRequest(this);
			mSmsCodeRequest.reqPhone = phone;
			mSmsCodeRequest.reqReason = 1;
			RequestManager.getInstance().sendRequest(mSmsCodeRequest);
			// The countdown starts as soon as the request is sent, before any reply;
			// onRequestError or a repResult of 1 in onSmsCodeSent cancels it and re-enables the
			// button.
			mTime = 60;
			mGetCode.setText(new StringBuilder(String.valueOf(mTime)).append("s").toString());
			mGetCode.setEnabled(false);
			// What 1 is the only message mHandler handles; each delivery decrements mTime and
			// schedules the next one.
			mHandler.sendEmptyMessageDelayed(1, 1000);
			break;
		case R.id.btn_register:
			// The agreement box is checked before any field validation runs.
			if(!mCheckAgreement.isChecked()){
				ToastUtils.showShort(this, R.string.agreement);
				return;
			}
			DataReportManager.saveDataReport(DataReportManager.Page.Page,DataReportManager.Action.ActionRegister,mPageName);
			startRegister();
			break;
		case R.id.title_left:
			onBackPressed();
			break;
		}
	}
	
	/**
	 * Validates in a fixed order and stops at the first failure with one toast. The nickname must
	 * be non-empty and at most 110 characters, and the phone non-empty and exactly 11 characters.
	 * The code must be non-empty, and the password non-empty, at least 6 characters and not
	 * numeric per ConstantUtil.isNumeric. Example: "123456" passes the length check but fails the
	 * numeric one.
	 */
	private void startRegister() {
		String nickName = mEtNickName.getText().toString();
		String phone = mEtPhone.getText().toString();
		String code = mEtCode.getText().toString();
		String password = mEtPassword.getText().toString();
		if(TextUtils.isEmpty(nickName)){
			ToastUtils.showShort(this, R.string.nick_name_alert);
			return;
		}
		
		if(nickName.length()>110){
			ToastUtils.showShort(this, R.string.phone_number_num_alert);
			return;
		}
		if(TextUtils.isEmpty(phone)){
			ToastUtils.showShort(this, R.string.phone_number_alert);
			return;
		}
		if(phone.length()!=11){
			ToastUtils.showShort(this, R.string.phone_number_num_alert);
			return;
		}
		if(TextUtils.isEmpty(code)){
			ToastUtils.showShort(this, R.string.code_alert);
			return;
		}
		if(TextUtils.isEmpty(password)){
			ToastUtils.showShort(this, R.string.password_alert);
			return;
		}
		if(password.length()<6){
			ToastUtils.showShort(this, R.string.password_six_alert);
			return;
		}
		if(ConstantUtil.isNumeric(password)){
			ToastUtils.showShort(this, R.string.password_num_alert);
			return;
		}
		String passwordMD5 = password;
		// Hidden again by onRequestError, by results 1 and 2, and in each branch of the JMessage
		// chain.
		showProgress(true);
		String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		RegisterRequest mRegisterRequest = new RegisterRequest(this);  
		mRegisterRequest.reqClientName = Build.MODEL;
		mRegisterRequest.reqClientOS = "Android";
		mRegisterRequest.reqClientSN = android_id;
		mRegisterRequest.reqClientType = "android";

		mRegisterRequest.reqNickName = nickName;
		mRegisterRequest.reqMobile = phone;
		mRegisterRequest.reqPassword = passwordMD5;
		mRegisterRequest.reqSmsCode = code;
		RequestManager.getInstance().sendRequest(mRegisterRequest);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Tells the two requests apart: a register failure clears the progress, while an SMS
		// failure stops the countdown and restores the button so another code can be requested.
		if(request instanceof RegisterRequest){
			showProgress(false);
			ToastUtils.showShort(this, R.string.register_filed);
		}else if(request instanceof SmsCodeRequest){
			mHandler.removeMessages(1);
			mGetCode.setEnabled(true);
			mGetCode.setText(R.string.send_sms_code);
			ToastUtils.showShort(this, R.string.get_sms_code_filed);
		}
	}

	/**
	 * Created while the activity is built, so the Handler binds to that thread's Looper and
	 * handleMessage can update mGetCode there.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mTime--;
				mGetCode.setText(new StringBuilder(String.valueOf(mTime)).append("s").toString());
				// Example: starting from 60, the button reads 59s after one second and mTime
				// reaches 0 after sixty ticks, when the button re-enables and shows send_sms_code
				// instead of rescheduling.
				if(mTime<=0){
					mGetCode.setEnabled(true);
					mGetCode.setText(R.string.send_sms_code);
				}else{
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		};
	};
	
	/**
	 * Seconds left on the SMS-code countdown: set to 60 per request, decremented by mHandler and
	 * zeroed on SMS failure.
	 */
	private int mTime; 
	
	@Override
	public void onRegister(RegisterRequest request) {
		if(request.repResult==0){// register successful
			PreferenceUtils.setPrefString(this, "userid",request.repUserID);
			PreferenceUtils.setPrefString(this, "token",request.repToken);
			// Set before the JMessage chain, so LoginActivity's 10002 check closes the login
			// screen however the chain ends.
			setResult(RESULT_OK);
			final String reqNickName = request.reqNickName;
			repUserID = request.repUserID;
			// The JMessage user name is the server user id plus "_jmessage", so id 42 becomes
			// 42_jmessage; the same password literal is used for register and login.
			final String userid = new StringBuilder(String.valueOf(repUserID)).append("_jmessage").toString();
			JMessageClient.register(userid, "000000", new BasicCallback() {
				
				@Override
				public void gotResult(int arg0, String arg1) {
					final int status = arg0;
					// Only a zero status goes on to login; any other status hides the progress and
					// leaves without a message.
					if(status == 0){
						//注册成功
						JMessageClient.login(userid, "000000", new BasicCallback() {
							
							@Override
							public void gotResult(int arg0, String arg1) {
								UserInfo myUserInfo = JMessageClient.getMyInfo();
								// The nickname is applied only when login succeeded and a local
								// user info object exists.
								if(arg0==0&&myUserInfo!=null){
									myUserInfo.setNickname(reqNickName);
									JMessageClient.updateMyInfo(UserInfo.Field.nickname, myUserInfo, new BasicCallback() {
										
										@Override
										public void gotResult(int status, String arg1) {
											// Only full success shows register_sccessful; a failed
											// nickname update still leaves the screen.
											if(status==0){
												showProgress(false);
												onBackPressed();
												ToastUtils.showShort(RegisterActivity.this, R.string.register_sccessful);
											}else{
												showProgress(false);
												onBackPressed();
											}
										}
									});
								}else{
									showProgress(false);
									onBackPressed();
								}
							}
						});
					}else{
						showProgress(false);
						onBackPressed();
					}
				}
			});
		}else if(request.repResult==1){
			// Result 1 is reported as a wrong SMS code and 2 as phone_number_not_exist; both keep
			// the form filled so the user can retry.
			showProgress(false);
			ToastUtils.showShort(this, R.string.sms_code_error);
		}else if(request.repResult==2){
			showProgress(false);
			ToastUtils.showShort(this, R.string.phone_number_not_exist);
		}
	}

	/**
	 * Set from the register reply just before the JMessage user name is built.
	 */
	private String repUserID;
	@Override
	public void onSmsCodeSent(SmsCodeRequest request) {
		// Only result 1 resets the countdown; result 0 leaves it running.
		if(request.repResult == 0){
			ToastUtils.showShort(this, R.string.sms_code_to_phone);
		}else if(request.repResult == 1){
			ToastUtils.showShort(this, R.string.get_sms_code_filed_or_register);
			mHandler.removeMessages(1);
			mTime = 0;
			mGetCode.setEnabled(true);
			mGetCode.setText(R.string.send_sms_code);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so that handleMessage does not touch the views of a destroyed
		// activity.
		mHandler.removeMessages(1);
	}
	
}
