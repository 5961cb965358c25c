/*
 * Binds a phone number to an account identified by the login type and open id passed in the
 * launching intent. The user first requests an SMS code, which starts a 60-second countdown on the
 * code button driven by delayed messages to mHandler. The user then submits the phone number and
 * code. Both requests go through RequestManager and report back through the listener callbacks
 * implemented here. On a successful bind the returned user id and token are saved to preferences
 * and the activity finishes with RESULT_OK, while onDestroy removes any pending countdown
 * messages.
 */
package com.cydemex.client.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.BindUserRequest;
import com.cydemex.client.request.user.SmsCodeRequest;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_bound)
public class BoundActivity extends BaseActivity implements BindUserRequest.BindUserListener, SmsCodeRequest.SmsCodeRequestListener {


    @ViewInject(R.id.title_left)
    private ImageView mLeftTileBtn;

    @ViewInject(R.id.title_text)
    private TextView mTitle;

    @ViewInject(R.id.title_center)
    private View mTitleCenter;

    @ViewInject(R.id.et_code)
    private EditText mEtCode;

    @ViewInject(R.id.et_phone)
    private EditText mEtPhone;

    @ViewInject(R.id.btn_bound)
    private Button mBtnBound;

    /**
     * Doubles as the countdown display: after a code is requested its text shows the remaining
     * seconds and it stays disabled until the countdown ends.
     */
    @ViewInject(R.id.tv_get_code)
    private Button mGetCode;

    /**
     * Read from the intent in onCreate; loginType falls back to 0 and openId stays null when the
     * extra is absent, and both are sent unchanged in the bind request.
     */
    private int loginType;
    private String openId;

    /**
     * Seconds left before another SMS code may be requested; set to 60 on each send and
     * decremented once per handler tick.
     */
    private int mTime;


    /**
     * Each what==1 message is one countdown tick that reposts itself a second later until mTime
     * reaches zero, so one click yields 60 ticks: the text goes 60s, 59s and so on, and on the
     * tick that reaches 0 the "0s" text is at once replaced by the send label and the button is
     * re-enabled.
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
        initView();
        loginType = getIntent().getIntExtra("loginType", 0);
        openId = getIntent().getStringExtra("openId");

    }

    private void initView() {
        initTitleView();
    }

    private void initTitleView() {
        mTitleCenter.setVisibility(View.GONE);
        mLeftTileBtn.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mLeftTileBtn.setImageResource(R.drawable.search_title_back);
        mTitle.setText(R.string.bound);
    }

    @OnClick({R.id.title_left,R.id.tv_get_code,R.id.btn_bound})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.tv_get_code:
                // Only emptiness is checked here; any non-empty text is sent as the phone number.
                String phone = mEtPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(this, R.string.phone_number_alert);
                } else {
                    SmsCodeRequest mSmsCodeRequest = new SmsCodeRequest(this);
                    mSmsCodeRequest.reqPhone = phone;
                    mSmsCodeRequest.reqReason = 3;
                    RequestManager.getInstance().sendRequest(mSmsCodeRequest);
                    // Disabling the button at the same time as the first tick is posted stops a
                    // second click from sending another request and starting a second chain of
                    // countdown messages.
                    mTime = 60;
                    mGetCode.setText(new StringBuilder(String.valueOf(mTime)).append("s").toString());
                    mGetCode.setEnabled(false);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
            case R.id.btn_bound:
                startBound();
                break;
            default:
                break;
        }
    }


    private void startBound() {
        String phone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();
        // The phone number is checked before the code, so with both empty only the phone toast
        // appears.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(this, R.string.phone_number_alert);
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(this, R.string.code_alert);
        } else {
            // Progress is hidden again in bindUser or onRequestError, whichever callback arrives.
            showProgress(true);
            BindUserRequest mBindUserRequest = new BindUserRequest(this);
            mBindUserRequest.reqMobile = phone;
            mBindUserRequest.reqLoginType = loginType;
            mBindUserRequest.reqSmsCode = code;
            mBindUserRequest.reqOpenId = openId;
            RequestManager.getInstance().sendRequest(mBindUserRequest);
        }
    }




	/*
	 * 发送验证码结果
	 */
	@Override
	public void onSmsCodeSent(SmsCodeRequest request) {
		// Only results 0 and 1 produce a toast; any other value is ignored, and the countdown
		// keeps running in every case.
		if (request.repResult == 0) {
            ToastUtils.showShort(this, "获取验证码成功");
		}else if (request.repResult == 1) {
            ToastUtils.showShort(this, "获取验证码失败");
		}
	}


	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting countdown so no tick touches the views of a destroyed activity.
        mHandler.removeMessages(1);
    }
 
    @Override
    public void bindUser(BindUserRequest request) {
        showProgress(false);
        int result = request.repResult;
        // Any non-zero result is treated as a failed bind and shows the same message; only 0
        // stores the credentials.
        if (result == 0) {
        	 String token = request.repToken;
             String userid = request.repUserID;
             Log.e("xxx", userid);
             PreferenceUtils.setPrefString(this, "userid", request.repUserID);
             PreferenceUtils.setPrefString(this, "token", request.repToken);
             // RESULT_OK lets an activity that started this one for a result see that binding
             // succeeded.
             setResult(RESULT_OK);
        	finish();
        	ToastUtils.showShort(this, "用户绑定成功");
        } else  {
        	ToastUtils.showShort(this, "绑定失败，短信验证码错误或已过期");
        }
        
    }


    @Override
    public void onRequestError(RequestBase request) {
        // Handles failure of either request by only hiding progress; no message is shown and the
        // countdown is not reset.
        showProgress(false);
    }
}
