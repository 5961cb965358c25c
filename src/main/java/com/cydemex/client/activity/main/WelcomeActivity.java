/*
 * Runs the full-screen start page, which may swap in a server-supplied ad for a while, then sends
 * the init request and moves on to MainActivity. onStart schedules handler message 0 after 3 s and
 * asks for the ad; a timely ad reply replaces message 0 with message 1, which shows the ad and
 * schedules message 0 again after the ad's dwell time. Message 0 triggers the init request, and
 * both its success and its failure end in MainActivity. mIsFinish marks that the user has already
 * left through the ad or skip button, so a late message 0 does nothing.
 */
package com.cydemex.client.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.FilterInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.init.GetStartAdverRequest;
import com.cydemex.client.request.init.InitRequest;
import com.cydemex.client.utils.ImageDownloadHelper;
import com.cydemex.client.utils.PreferenceUtils;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity implements
GetStartAdverRequest.OnGetStartAdverListener,
InitRequest.OnInitListener, ImageDownloadHelper.OnSuccessfulListener{
	@ViewInject(R.id.start_page_bg)
	private ImageView mBgImagView;
	@ViewInject(R.id.iv_adver_cover)
	private ImageView mIvAdverCover;
	@ViewInject(R.id.rl_adver)
	private View mVAdver;
	/**
	 * Message 0 means leave the start page through the init request; message 1 means show the ad.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				if (!mIsFinish) {
					finishActivity();
				}
			} else if (msg.what == 1) {
				gotoAd();
			}

		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 is the one used when opening the ad detail page from the cover click.
		if (1000 == requestCode) {
			Intent mIntent = new Intent(this, MainActivity.class);
			startActivity(mIntent);
			finish();
		}
	}

	@OnClick({ R.id.iv_adver_cover, R.id.tv_skip })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_adver_cover:
			// Cover click cancels the pending exit, opens MainActivity and then the ad detail page
			// on top of it with the reply's page URL, and closes this screen.
			mIsFinish = true;
			mHandler.removeMessages(0);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			Intent mAdverIntent = new Intent(this, AdverDetailActivity.class);
			mAdverIntent.putExtra("adver_url", mAdRequest.repHtmlUrl);
			startActivityForResult(mAdverIntent, 1000);
			finish();
			break;

		case R.id.tv_skip:
			// Skip takes the same exit as the timer but without sending the init request.
			mHandler.removeMessages(0);
			mIsFinish = true;
			Intent mIntent = new Intent(this, MainActivity.class);
			startActivity(mIntent);
			finish();
			break;

		default:
			break;
		}
	}
	private long mStartTime = 0;
	boolean mIsFinish = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start time for the 3500 ms window checked in onGetStartAdver.
		mStartTime = System.currentTimeMillis();
		mPageName = this.getClass().getName();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	private void gotoAd() {
		// Does nothing once the user has left.
		if (!mIsFinish) {
			mVAdver.setVisibility(View.VISIBLE);
			mBgImagView.setBackgroundResource(R.drawable.start_page_bg2);
			// Loads the cover image; onSuccessful, registered next, plays the entry animation when
			// the download succeeds.
			ImageDownloadHelper mIdh = new ImageDownloadHelper(this, mIvAdverCover, mAdRequest.repCoverUrl, R.drawable.logo);
			mIdh.setSuccessfulListener(this);
			mIdh.run();
			// Dwell time is in seconds, so 3 gives a 3000 ms stay; zero or less falls back to 5000
			// ms.
			if (mAdRequest.repDwelltime > 0) {
				mHandler.sendEmptyMessageDelayed(0, (int) (mAdRequest.repDwelltime * 1000));
			} else {
				mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
			}
			// Ad type 1 leaves 400 px of padding below the cover.
			if (mAdRequest.repAdtype == 1) {
				mIvAdverCover.setPadding(0, 0, 0, 400);
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// This is the default 3 s timer. An ad reply within 3500 ms of onCreate, while it is still
		// pending, replaces it with the ad timer. onStart runs again after a restart, so the ad is
		// requested again too.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 3000);
		getStartAdver();
	}
	@Override
	public void onSuccessful() {
		// Runs only after the cover has loaded, so the animation plays on the downloaded image.
		mIvAdverCover.startAnimation(getAdAnimation(mAdRequest.repAnimationtype));
	}
	public Animation getAdAnimation(int type) {
		// Result for any type other than 0 to 4: a zero-distance move with no duration, so the
		// cover simply appears.
		Animation animation = new TranslateAnimation(0, 0, 0, 0);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// Screen size in pixels sets the travel distance, so the cover starts fully off screen.
		// Example: width 1080 makes type 0 start at x = -1080 and slide to 0 over 800 ms.
		float windowWidth = point.x;

		float windowHeight = point.y;
		switch (type) {
		case 0:
			animation = new TranslateAnimation(-windowWidth, 0, 0, 0);
			animation.setDuration(800);
			break;
		case 1:

			animation = new TranslateAnimation(windowWidth, 0, 0, 0);
			animation.setDuration(800);
			break;
		case 2:
			// Type 2 drops from above the screen with a bounce over 1500 ms, type 3 rises from
			// below, and type 4 grows from nothing around the screen centre.
			animation = new TranslateAnimation(0, 0, -windowHeight, 0);
			animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
			animation.setDuration(1500);
			break;
		case 3:
			animation = new TranslateAnimation(0, 0, windowHeight, 0);
			animation.setDuration(800);
			break;
		case 4:
			animation = new ScaleAnimation(0f, 1f, 0f, 1f, windowWidth / 2, windowHeight / 2);
			animation.setDuration(800);
			animation.setRepeatMode(0);
			break;
		}
		return animation;
	}

	public void getStartAdver() {
		// Clearing mIsFinish lets the fresh timer set in onStart leave the page again after a
		// restart.
		mIsFinish = false;
		GetStartAdverRequest mr = new GetStartAdverRequest(this);
		RequestManager.getInstance().sendRequest(mr);
	}

	private GetStartAdverRequest mAdRequest = null;

	@Override
	public void onGetStartAdver(GetStartAdverRequest request) {
		// A reply without a cover URL is ignored, leaving the default 3 s timer to run.
		if (request.repCoverUrl == null || request.repCoverUrl.isEmpty()) {
			return;
		}
		mAdRequest = request;
		// The ad is shown only if the reply comes within 3500 ms of onCreate and before message 0
		// fires. Such a reply cancels message 0 and shows the ad. A later reply is stored but no ad
		// appears.
		if (System.currentTimeMillis() - mStartTime < 3500 && mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Leaving goes through the init request; MainActivity is opened only in its callbacks.
	 */
	public void finishActivity() {
		doInit();
	}

	private boolean doInit() {
		InitRequest mInitRequest = new InitRequest(this);
		RequestManager.getInstance().sendRequest(mInitRequest);
		return true;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onRequestError(RequestBase request) {
		//获取初始化信息失败
		mHandler.removeMessages(0);
		// A failed request reported here opens MainActivity at once; the pending timer is
		// cancelled first so it cannot send another init request.
		Intent loginIntent = new Intent(this,MainActivity.class);
		startActivity(loginIntent);
		finish();
	}
	/**
	 * Stores the init reply exactly as MainActivity.onInit does, then opens MainActivity and
	 * closes the start page.
	 */
	@Override
	public void onInit(InitRequest request) {
		// 设置时间差
		long timeDifference = (long) request.repSystime * 1000 - System.currentTimeMillis();
		WCApplication.getInst().setTimeDifference(timeDifference);
		PreferenceUtils.setPrefString(this, "main_tab_show_msg", request.repShow);
		PreferenceUtils.setSettingLong(this, "time_Difference", timeDifference);
		PreferenceManager.getDefaultSharedPreferences(this);

		WCApplication.gmjsjList.clear();
		for (Integer gmjsj : request.repGmjsjList) {
			WCApplication.gmjsjList.add(new FilterInfo(gmjsj + "", gmjsj));
		}

		WCApplication.hmjsjList.clear();
		for (Integer hmjsj : request.repHmjsjList) {
			WCApplication.hmjsjList.add(new FilterInfo(hmjsj + "", hmjsj));
		}

		if(request.repGFilterInfo != null){
			WCApplication.gfilterInfo = request.repGFilterInfo;
		}

		WCApplication.mShowGyinfo = request.repGyinfo;

		if(request.repHFilterInfo != null){
			WCApplication.hfilterInfo = request.repHFilterInfo;
		}
		if(request.repGxmjdInfo != null){
			WCApplication.gxmjdInfo = request.repGxmjdInfo;
		}
		if(request.repHxmjdInfo != null){
			WCApplication.hxmjdInfo = request.repHxmjdInfo;
		}
		if(request.repFlowtypeInfo != null){
			WCApplication.flowtypeInfo = request.repFlowtypeInfo;
		}

		Intent mainIntent = new Intent(this,MainActivity.class);
		startActivity(mainIntent);

		finish();
	}
}
