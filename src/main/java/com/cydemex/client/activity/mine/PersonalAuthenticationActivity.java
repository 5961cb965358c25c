/*
 * Real-name verification form: the user enters a name and ID number and submits them with a
 * RealNameAuthPersonRequest. submitPersonInfo checks the input locally and sends the request only
 * when every check passes. onRealNameAuthPerson or onRequestError then hides the progress
 * indicator and shows the outcome. On success the screen opens
 * PersonInvestorsAuthenticationActivity and closes itself.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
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
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.auth.RealNameAuthPersonRequest;
import com.cydemex.client.utils.IdCardUtils;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_personal_authentication)
public class PersonalAuthenticationActivity extends BaseActivity implements RealNameAuthPersonRequest.OnRealNameAuthPersonListener {
	@ViewInject(R.id.title_left)
	private ImageView title_left;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.et_personauthenname)
	private EditText et_personauthenname;
	@ViewInject(R.id.et_personautheidnumber)
	private EditText et_personautheidnumber;
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	/**
	 * Kept from the last submit so that the success callback can put them in the next screen's
	 * intent.
	 */
	private String idNumber, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		initView();
	}

	private void initView() {
		title_text.setText(getApplicationContext().getResources().getString(R.string.personalcertificate));

	}

	@OnClick({ R.id.bt_submit, R.id.title_left })
	private void viewOnclick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			submitPersonInfo();
			break;

		case R.id.title_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void submitPersonInfo() {
		name = et_personauthenname.getText().toString();
		idNumber = et_personautheidnumber.getText().toString();

        // Checks run in order, and only the first failure is reported: empty name, then empty ID
        // number, then IdCardUtils.validateCard. TextUtils.isEmpty only rejects zero-length text,
        // so input made only of spaces passes the first two checks.
        if(TextUtils.isEmpty(name)){
            ToastUtils.showShort(this,R.string.please_input_name);
        }else if(TextUtils.isEmpty(idNumber)){
            ToastUtils.showShort(this,R.string.please_input_idnumber);
        }else if(!IdCardUtils.validateCard(idNumber)){
            ToastUtils.showShort(this,R.string.idnumber_error);
        }else {
            // The progress indicator is turned off by whichever callback answers this request.
            showProgress(true);

            RealNameAuthPersonRequest mRealNameAuthPersonRequest=new RealNameAuthPersonRequest(this);
            mRealNameAuthPersonRequest.reqUname=name;
            mRealNameAuthPersonRequest.reqIccard=idNumber;
            RequestManager.getInstance().sendRequest(mRealNameAuthPersonRequest);
        }
	}

    @Override
    public void onRequestError(RequestBase request) {
        showProgress(false);
        ToastUtils.showShort(this,R.string.auth_failed);
    }

    @Override
    public void onRealNameAuthPerson(RealNameAuthPersonRequest request) {
        showProgress(false);
        int res = request.repResult;
        // A repResult of 0 means success. Any other value shows auth_failed and keeps the form
        // open for another try.
        if(res==0){
            ToastUtils.showShort(this,R.string.auth_suc);
            Intent intent = new Intent(getApplicationContext(), PersonInvestorsAuthenticationActivity.class);
            intent.putExtra("userName", name);//姓名
            intent.putExtra("idNumber", idNumber);//身份证号
            // res is 0 on this branch, so status is always the string "0".
            intent.putExtra("status", res + "");//认证状态
            startActivity(intent);
            finish();
        }else {
            ToastUtils.showShort(this,R.string.auth_failed);
        }
    }
}
