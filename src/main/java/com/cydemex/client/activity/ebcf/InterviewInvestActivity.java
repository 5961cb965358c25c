/*
 * Collects an investor's name and phone number for an interview request on the project whose id
 * arrives in the intent. Submitting checks that both fields have text, disables the controls and
 * sends one request, with this activity as the listener. On success the screen closes with a
 * toast. On error the controls are enabled again and a failure toast is shown, so the user can
 * retry.
 */
package com.cydemex.client.activity.ebcf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cydemex.client.request.stock.InterviewInvestRequest;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_interview_invest)
public class InterviewInvestActivity extends BaseActivity implements
		InterviewInvestRequest.InterviewInvestRequestListener {

	/**
	 * Intent key for the project id. If it is missing, mProjId is null and is sent as is.
	 */
	public static final String PROJECT_ID_KEY = "project_id";

	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;
	@ViewInject(R.id.title_right_tv)
	private TextView mTitleRightTv;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;

	@ViewInject(R.id.invetor_real_name)
	private EditText mName;
	@ViewInject(R.id.contact_phone)
	private EditText mPhone;
	@ViewInject(R.id.submit_btn)
	private Button mSubmitBtn;

	private String mProjId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		mProjId = intent.getStringExtra(PROJECT_ID_KEY);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.details_invetor);

		mPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@OnClick({ R.id.title_left, R.id.submit_btn })
	private void viewOnclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.submit_btn:
			// Both fields are read as plain strings, with no trimming, at the moment of the click.
			CharSequence reqCharname = mName.getText();
			CharSequence reqCharphone = mPhone.getText();
			String reqName = reqCharname.toString();
			String reqPhone = reqCharphone.toString();
			// TextUtils.isEmpty checks only for null or zero length, so a name or phone made of
			// spaces passes and is sent.
			if (!TextUtils.isEmpty(reqName) && !TextUtils.isEmpty(reqPhone)) {
				// The title-right view and the submit button stay disabled while the request is out.
				// Both the error and the success callbacks enable them again.
				mTitleRightTv.setEnabled(false);
				mSubmitBtn.setEnabled(false);
				InterviewInvestRequest mInterviewInvestRequest = new InterviewInvestRequest(
						this);
				mInterviewInvestRequest.reqName = reqName;
				mInterviewInvestRequest.reqPhone = reqPhone;
				mInterviewInvestRequest.reqProjId = mProjId;
				RequestManager.getInstance().sendRequest(
						mInterviewInvestRequest);
			} else {
				// If either field is empty, nothing is sent and the controls stay enabled.
				ToastUtils.showShort(this, R.string.interview_alert);
			}
			break;
		}
	}

	/**
	 * Any request failure lands here. The screen stays open with its typed values so the same data
	 * can be submitted again.
	 */
	@Override
	public void onRequestError(RequestBase request) {
		mTitleRightTv.setEnabled(true);
		mSubmitBtn.setEnabled(true);
		ToastUtils.showShort(this, R.string.interview_failed);
	}

	/**
	 * Success enables the controls again, closes this screen and shows the success toast.
	 */
	@Override
	public void onInterviewInvested(InterviewInvestRequest request) {
		mTitleRightTv.setEnabled(true);
		mSubmitBtn.setEnabled(true);
		finish();
		ToastUtils.showShort(this, R.string.interview_successful);
	}

}
