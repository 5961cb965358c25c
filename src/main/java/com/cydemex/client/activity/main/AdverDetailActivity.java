/*
 * Shows an advertisement page in a WebView, loading the URL passed in the ADVER_URL intent extra.
 * The activity finishes at once when that extra is missing or empty, and the back control also
 * finishes it.
 */
package com.cydemex.client.activity.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;

/**
 * 广告详情页
 */
@ContentView(R.layout.activity_adver_detail)
public class AdverDetailActivity extends BaseActivity {
	//广告的Url
	public static final String ADVER_URL = "adver_url";
	@ViewInject(R.id.wv_adver)
	private WebView mWvAdver;
	private String mAdverUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdverUrl = getIntent().getStringExtra(ADVER_URL);
		
		if (mAdverUrl == null || mAdverUrl.isEmpty()) {
			finish();
		} else {
			mWvAdver.loadUrl(mAdverUrl);
		}
	}
	
	@OnClick(R.id.adver_back)
	public void onBackClick(View v) {
		finish();
	}
}
