/*
 * Hosts a two-page ViewPager: page 0 is MyMessageFragment's message list and page 1 is
 * MyProjectFragment. Two tab buttons switch pages and show which page is selected, and
 * MyOnPageChangeListener keeps that highlight in step when the user swipes. onCreate also
 * initializes the JPush SDK and reads the notification title and alert from the intent extras. A
 * static isForeground flag is raised in onResume and lowered in onPause.
 */
package com.cydemex.client.activity.mymessage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragmentActivity;

import java.util.ArrayList;

@ContentView(R.layout.activity_my_message)
public class MyMessageActivity extends BaseFragmentActivity {

	public static final String MESSAGE_RECEIVED_ACTION = "com.cydemex.jpush.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	
	@ViewInject(R.id.title_center)
	private View mCenterLayout;

	@ViewInject(R.id.lbcf_btn)
	private Button lbcf_btn;

	@ViewInject(R.id.ebcf_btn)
	private Button ebcf_btn;

	@ViewInject(R.id.recf_btn)
	private Button recf_btn;

	@ViewInject(R.id.vp_mymessage)
	private ViewPager vp_mymessage;

	@ViewInject(R.id.common_constact)
	private View common_constact;
	
	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;

	/**
	 * Static, so other code can read it without an instance. It is true only between onResume and
	 * onPause and is shared by all instances.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initJPush();
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			String title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String message = extras.getString(JPushInterface.EXTRA_ALERT);
		}
	}
	 
	private void initView() {
		mTitleLeftBtn.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.search_title_back));
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		
		// Only two tabs are used, so the third button is hidden.
		recf_btn.setVisibility(View.GONE);
		
		// ebcf_btn is the tab for page 0 and lbcf_btn the tab for page 1, matching the click
		// handler and the page listener.
		ebcf_btn.setText(R.string.my_message3);

		lbcf_btn.setText(R.string.my_message2);

		common_constact.setBackground(null);

		initViewPager();
	}

	@OnClick({R.id.title_left,R.id.lbcf_btn, R.id.ebcf_btn, R.id.ebcf_btn, })
	private void viewOnclick(View v) {
		switch (v.getId()) {

		case R.id.title_left:
			onBackPressed();
			break;
			
		// The click handler sets the highlight itself. onPageSelected then sets the same values,
		// so the two never conflict.
		case R.id.ebcf_btn:
			vp_mymessage.setCurrentItem(0);
			ebcf_btn.setSelected(true);
			lbcf_btn.setSelected(false);
			break;

		case R.id.lbcf_btn:
			vp_mymessage.setCurrentItem(1);
			lbcf_btn.setSelected(true);
			ebcf_btn.setSelected(false);
			break;

		default:
			break;
		}
	}

	private void initJPush() {
		// Initialized with the application context rather than the activity.
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	private void initViewPager() {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		MyMessageFragment messageFragent = new MyMessageFragment();
		MyProjectFragment messageFragent2 = new MyProjectFragment();
		fragmentList.add(messageFragent);
		fragmentList.add(messageFragent2);
		// Page order is fixed by the order the fragments are added, and the button handlers rely
		// on it.
		vp_mymessage.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		vp_mymessage.setCurrentItem(0);
		// The listener's constructor selects ebcf_btn, which matches the current item 0 set just
		// above.
		vp_mymessage.setOnPageChangeListener(new MyOnPageChangeListener(this,ebcf_btn, lbcf_btn));
	}
}
