/*
 * Shows a choice between personal and company real-name verification. onCreate records the page
 * name and sets up the title bar, while the xUtils annotations bind the layout and views and send
 * clicks to one handler. Each of the two buttons opens its own verification screen, and the
 * title-bar back icon acts like the system back key.
 */
package com.cydemex.client.activity.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.activity.mine.CompanyAuthenticationActivity;
import com.cydemex.client.activity.mine.PersonalAuthenticationActivity;

@ContentView(R.layout.activity_real_name_authentication)
public class RealNameAuthenticationActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;

	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;

	@ViewInject(R.id.title_center)
	private View mCenterLayout;

	@ViewInject(R.id.personal_authentication)
	private Button personal_authentication;
	
	@ViewInject(R.id.enterprise_certification)
	private Button enterprise_certification;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();

		initView();

	}

	private void initView() {

		// Shows the back arrow and the text title, and hides the title_center view so that only
		// the plain title text appears in the middle of the bar.
		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);

		mCenterTextView.setText(R.string.real_name_authentication);
	}

	/**
	 * One handler serves all three ids. The switch on the clicked view's id picks the screen to
	 * open, and any other id falls through to default and does nothing.
	 */
	@OnClick({ R.id.personal_authentication, R.id.enterprise_certification,R.id.title_left })
	private void viewOnclick(View v) {
		switch (v.getId()) {
		case R.id.personal_authentication:
			Intent mIntent = new Intent(getApplicationContext(),
					PersonalAuthenticationActivity.class);
			startActivity(mIntent);
			break;

		case R.id.enterprise_certification:
			Intent Intent = new Intent(getApplicationContext(),
					CompanyAuthenticationActivity.class);
			startActivity(Intent);
			break;

		case R.id.title_left:
			// Goes through onBackPressed rather than finish, so the icon behaves exactly like the
			// hardware back key.
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
