/*
 * Shows the about page with the app's version and a phone row. xUtils injects the layout and
 * views; onCreate then sets up the title bar and fills the version label from the package manager.
 * Clicks on the back arrow and the phone row reach one handler.
 */
package com.cydemex.client.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;

/**
 * 关于我们
 *
 */
@ContentView(R.layout.activity_setting_about_us)
public class AboutUsActivity extends BaseActivity {
	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	@ViewInject(R.id.tv_phone_call)
	private View mTvPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the fully qualified class name in the inherited page-name field before the views
		// are set up.
		mPageName = getClass().getName();
		initView();
	}

	/**
	 * Hides the centre title layout and shows the plain text title in its place.
	 */
	private void initView() {
		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.about_us);
		
		String versionName = getVersion();
		tv_version.setText(versionName);
	}
	
	@OnClick({R.id.title_left, R.id.tv_phone_call})
	private void viewOnclick(View v) {
		switch(v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.tv_phone_call:
			// ACTION_CALL dials at once, without the dialer confirmation step, so the app must
			// hold the CALL_PHONE permission for this to start.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:010-55501234"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前程序的版本号
	 */
	public String getVersion() {
		// Builds "v" plus the package's versionName, so a versionName of 2.1 yields "v2.1". If the
		// lookup throws, the text from the can_not_find_version_name resource is returned instead.
		String version = "";
		try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
            version = "v" + version;
    } catch (Exception e) {
            e.printStackTrace();
            version = this.getString(R.string.can_not_find_version_name);
    }
    return version;
	}

}
