/*
 * Sets a first payment password or resets an existing one for the user passed in the intent,
 * choosing the flow from UserInfo.ispaypass: 0 selects the set flow, any other value the reset
 * flow. The flow decides the title, the phone hint text, the reason code on the SMS request and
 * whether startChange sends a SetPaypassRequest or a ChangePaypassRequest. Requesting a code
 * starts a 60-second countdown on the code button driven by delayed messages to mHandler, and the
 * failure callbacks cancel it so a new code can be requested at once. The new password is hashed
 * with MD5Utils before sending, and a reply with result 0 leaves the screen.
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
import com.cydemex.client.bean.UserInfo;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.ChangePaypassRequest;
import com.cydemex.client.request.user.SetPaypassRequest;
import com.cydemex.client.request.user.SmsCodeRequest;
import com.cydemex.client.utils.MD5Utils;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_change_pay_password)
public class ChangePayPasswordActivity extends BaseActivity implements ChangePaypassRequest.ChangePaypassRequestListener,SetPaypassRequest.SetPaypassRequestListener, SmsCodeRequest.SmsCodeRequestListener {


    @ViewInject(R.id.title_left)
    private ImageView mLeftTileBtn;

    @ViewInject(R.id.title_text)
    private TextView mTitle;

    @ViewInject(R.id.title_center)
    private View mTitleCenter;
    

    @ViewInject(R.id.et_password)
    private EditText mEtPassword;

    @ViewInject(R.id.et_re_password)
    private EditText mEtRePassword;

    @ViewInject(R.id.et_code)
    private EditText mEtCode;

    @ViewInject(R.id.btn_retrieve_password)
    private Button mBtnbtnRetrievePassword;

    /**
     * Doubles as the countdown display; it is disabled from a send until the countdown ends or a
     * failure callback re-enables it.
     */
    @ViewInject(R.id.tv_get_code)
    private Button mGetCode;

    @ViewInject(R.id.tv_phone)
    private TextView mTvPhone;

    /**
     * Required by the whole screen: its phone number is the only number codes and passwords are
     * sent for, and its ispaypass flag picks the flow.
     */
    private UserInfo mUserInfo;

    private int mTime;
    
    /**
     * The caller must put a Parcelable UserInfo under this key, or the activity finishes at once.
     */
    public static final String USERINFO_KEY = "userinfo_key";


    /**
     * Each what==1 message is one countdown tick that reposts itself a second later until mTime
     * hits zero; starting from 60 the button reads 59s, 58s and so on, and the 60th tick restores
     * the send label and enables the button.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mTime--;
                    mGetCode.setText(new StringBuilder(String.valueOf(mTime)).append("s").toString());
                    if(mTime<=0){

                        mGetCode.setEnabled(true);
                        mGetCode.setText(R.string.send_sms_code);

                    }else{
                        mHandler.sendEmptyMessageDelayed(1, 1000);

                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = getClass().getName();
        mUserInfo = getIntent().getParcelableExtra(USERINFO_KEY);
        // initView dereferences mUserInfo, so it must be skipped when the extra is missing;
        // calling finish() does not stop the rest of onCreate.
        if(mUserInfo == null){
            finish();
        }else {
            initView();
        }


    }

    private void initView() {
        initTitleView();
        if (mUserInfo.ispaypass != 0) {
            mTvPhone.setText(mUserInfo.phoneNumber);
        } else {
            // In the set flow the hint text and the phone number are shown on two lines; the reset
            // flow shows only the number.
            mTvPhone.setText(new StringBuilder(String.valueOf(getString(R.string.set_pay_password_hint))).append("\n").append(mUserInfo.phoneNumber).toString());
        }
    }

    private void initTitleView() {
        mTitleCenter.setVisibility(View.GONE);
        mLeftTileBtn.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mLeftTileBtn.setImageResource(R.drawable.search_title_back);
        if (mUserInfo.ispaypass != 0) {
            mTitle.setText(R.string.reset_pay_password);
        } else {
            mTitle.setText(R.string.set_pay_password);
        }     
    }

    @OnClick({R.id.title_left,R.id.tv_get_code,R.id.btn_retrieve_password})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.tv_get_code:
                // No input is read here: the code always goes to the number from mUserInfo, with
                // reason 5 in the set flow and 6 in the reset flow.
                SmsCodeRequest mSmsCodeRequest = new SmsCodeRequest(this);
                mSmsCodeRequest.reqPhone = mUserInfo.phoneNumber;
                if (mUserInfo.ispaypass == 0) {
                    mSmsCodeRequest.reqReason = 5;
                } else {
                    mSmsCodeRequest.reqReason = 6;
                }

                RequestManager.getInstance().sendRequest(mSmsCodeRequest);
                mTime = 60;
                mGetCode.setText(new StringBuilder(String.valueOf(mTime)).append("s").toString());
                mGetCode.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(1, 1000);
                break;
            case R.id.btn_retrieve_password:
                // The report is saved on every press and before validation, so it is recorded even
                // when startChange rejects the input.
                DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionChangePayPassword, mPageName);
                startChange();
                break;

            default:
                break;
        }
    }


    private void startChange() {
        String code = mEtCode.getText().toString();
        String password = mEtPassword.getText().toString();
        String rePassword = mEtRePassword.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(this, R.string.code_alert);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, R.string.password_alert);
        } else if (password.length() < 6 || password.length() >10) {
            ToastUtils.showShort(this, R.string.password_six_alert);
        } else if (!password.equals(rePassword)) {
            ToastUtils.showShort(this, R.string.inconsistent_password);
        } else {
            // The progress shown here is hidden in onSetPaypass, onSmsPasswordChanged or
            // onRequestError.
            showProgress(true);
            String passwordMD5 = MD5Utils.stringMD5(password);
            if (mUserInfo.ispaypass != 0) {
                ChangePaypassRequest changeRequest = new ChangePaypassRequest(this);
                changeRequest.reqPasswd = passwordMD5;
                changeRequest.reqPhone = mUserInfo.phoneNumber;
                changeRequest.reqSmscode = code;
                RequestManager.getInstance().sendRequest(changeRequest);
            } else {
                SetPaypassRequest setRequest = new SetPaypassRequest(this);
                setRequest.reqPasswd = passwordMD5;
                setRequest.reqPhone = mUserInfo.phoneNumber;
                setRequest.reqSmscode = code;
                RequestManager.getInstance().sendRequest(setRequest);
            }

        }
    }



    @Override
    public void onRequestError(RequestBase request) {
        // A failed code request cancels the pending tick and re-enables the button, so the user
        // can ask again without waiting out the countdown.
        if (request instanceof SmsCodeRequest) {
            mHandler.removeMessages(1);
            mGetCode.setEnabled(true);
            mGetCode.setText(R.string.send_sms_code);
            ToastUtils.showShort(this, R.string.get_sms_code_filed);
        } else if (request instanceof ChangePaypassRequest || request instanceof SetPaypassRequest) {
            showProgress(false);
            ToastUtils.showShort(this, R.string.retrieve_password_failed);
        }

    }


    @Override
    public void onSmsCodeSent(SmsCodeRequest request) {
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
        // Removes any pending tick so the countdown does not touch views after the activity is
        // destroyed.
        mHandler.removeMessages(1);
    }


    @Override
    public void onSetPaypass(SetPaypassRequest request) {
        showProgress(false);
        // Results other than 0, 1 and 2 only hide progress and show nothing.
        if (request.repResult == 0) {
            showProgress(false);
            ToastUtils.showShort(this, R.string.pas_change_suc);
            onBackPressed();
        } else if (request.repResult == 1) {
            showProgress(false);
            ToastUtils.showShort(this, R.string.sms_code_error);
        } else if (request.repResult == 2) {
            showProgress(false);
            ToastUtils.showShort(this, R.string.info_error);
        }
    }
    
    @Override
    public void onSmsPasswordChanged(ChangePaypassRequest request) {
        showProgress(false);
        // Success here leaves the screen without a toast, unlike the set flow; results outside 0
        // to 2 only hide progress.
        if (request.repResult == 0) {
            showProgress(false);
            onBackPressed();
        } else if (request.repResult == 1) {
            showProgress(false);
            ToastUtils.showShort(this, R.string.sms_code_error);
        } else if (request.repResult == 2) {
            showProgress(false);
            ToastUtils.showShort(this, R.string.info_error);
        }
    }
}
