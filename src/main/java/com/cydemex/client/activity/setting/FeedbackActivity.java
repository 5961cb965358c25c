/*
 * Collects free-text feedback and sends it to the server. On submit, a FeedBackRequest is built
 * with this activity as its listener, the text goes into its request field, and the shared
 * RequestManager sends it while a progress indicator shows. The answer comes back through one of
 * the two listener callbacks, and each one hides the progress first. A result code of 0 closes the
 * page after a success toast, while 1 or a request error shows a failure toast and keeps the text
 * for another try.
 */
package com.cydemex.client.activity.setting;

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
import com.cydemex.client.request.other.FeedBackRequest;
import com.cydemex.client.utils.ToastUtils;

/**
 * 意见反馈
 *
 */
@ContentView(R.layout.activity_setting_feedback)
public class FeedbackActivity extends BaseActivity implements FeedBackRequest.OnFeedBackListener {
	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.et_feedback_content)
	private EditText et_feedback_content;
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		initView();
	}

	private void initView() {
		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.feedback);
	}
	
	@OnClick({R.id.title_left, R.id.bt_submit})
	private void viewOnclick(View v) {
		switch(v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.bt_submit:
			submit();
			break;
		default:
			break;
		}
	}
	
	private void submit() {
		// A new request object is built on each tap, so every submission carries its own result
		// fields.
		FeedBackRequest mBackRequest = new FeedBackRequest(this);
		String content = et_feedback_content.getText().toString();
		// TextUtils.isEmpty only checks for null or zero length, so text made of spaces alone is
		// still sent.
		if(!TextUtils.isEmpty(content)) {
			mBackRequest.reqFeedback = content;
			// Progress is shown only when a request is actually sent, so that both callbacks have
			// something to hide.
			showProgress(true);
			RequestManager.getInstance().sendRequest(mBackRequest);
		}else {
			ToastUtils.showShort(this, R.string.please_input_feedback_content);
		}
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		showProgress(false);
		ToastUtils.showShort(this, R.string.submit_failed);
	}

	@Override
	public void onFeedBack(FeedBackRequest request) {
		showProgress(false);
		// A result code other than 0 or 1 matches no case, so only the progress is hidden and no
		// message appears.
		int res = request.repResult;
		switch (res) {
		case 0:
			ToastUtils.showShort(this, R.string.sub_suc);
			finish();
			break;

		case 1:
			ToastUtils.showShort(this, R.string.submit_failed);
			break;
		}
	}
}
