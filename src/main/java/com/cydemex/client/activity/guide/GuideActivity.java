/*
 * Shows a static help page whose title bar has a back arrow on the left and the novice-help string
 * as its text; tapping the arrow acts like the system back key.
 */
package com.cydemex.client.activity.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;

@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;

	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();

		initView();

	}

	private void initView() {
		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		mCenterTextView.setVisibility(View.VISIBLE);
		// Only the plain text title is shown here, so the centre layout that shares the title slot
		// is hidden.
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.novice_help);
	}

	/**
	 * xUtils binds this private method to clicks on title_left once the views are injected.
	 */
	@OnClick({ R.id.title_left })
	private void viewOnclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
