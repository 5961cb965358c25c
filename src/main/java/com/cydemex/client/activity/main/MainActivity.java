/*
 * Hosts the app's four bottom tabs, each running its own activity inside a TabHost. On start it
 * asks for an update check, fetches the user profile when none is loaded, and sends the init
 * request. The init reply, handled in onInit, fills application-wide state: the server clock
 * offset, the tab set that HomeActivity reads from preferences, two integer filter lists and
 * several filter info objects. The error and user-info callbacks are empty, so a failure of either
 * request changes nothing here.
 */
package com.cydemex.client.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseTabActivity;
import com.cydemex.client.activity.chat.JMessageUtil;
import com.cydemex.client.activity.create.CreateActivity;
import com.cydemex.client.activity.investor.InvestorActivity;
import com.cydemex.client.activity.mine.MyActivity;
import com.cydemex.client.bean.FilterInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.init.InitRequest;
import com.cydemex.client.request.user.GetUserInfoRequest;
import com.cydemex.client.utils.PreferenceUtils;

/**
 * 主Activity
 *
 */
public class MainActivity extends BaseTabActivity implements
InitRequest.OnInitListener,
GetUserInfoRequest.GetUserInfoRequestListener
{
	/**
	 * Set up once in initTabHost; each tab's content is an activity started through the local
	 * activity manager.
	 */
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Called right after setContentView, since it looks up the tabhost view from that layout.
		initTabHost();// 初始化TabHost

		// 友盟检测更新
		UmengUpdateAgent.update(MainActivity.this);
		// 检测用户个人信息
		initUser();

		new JMessageUtil();

		doInit();
	}

	@Override
	public void onRequestError(RequestBase request) {
	}

	/**
	 * Applies the init reply. The offset is server time in seconds, cast to long before being
	 * scaled to milliseconds, minus the local clock; for example repSystime 1000 and a local
	 * 999000 ms give +1000 ms. The same offset is kept both in the application and in settings.
	 */
	@Override
	public void onInit(InitRequest request) {
		// 设置时间差
		long timeDifference = (long) request.repSystime * 1000 - System.currentTimeMillis();
		WCApplication.getInst().setTimeDifference(timeDifference);

		// HomeActivity reads this key in its onCreate to pick its tabs.
		PreferenceUtils.setPrefString(this, "main_tab_show_msg", request.repShow);
		PreferenceUtils.setSettingLong(this, "time_Difference", timeDifference);

		PreferenceManager.getDefaultSharedPreferences(this);

		// Cleared first so a repeated init replaces the list instead of growing it; each value
		// becomes a FilterInfo labelled with its own decimal text, e.g. 50 becomes ("50", 50).
		WCApplication.gmjsjList.clear();
		for (Integer gmjsj : request.repGmjsjList) {
			WCApplication.gmjsjList.add(new FilterInfo(gmjsj + "", gmjsj));
		}

		WCApplication.hmjsjList.clear();
		for (Integer hmjsj : request.repHmjsjList) {
			WCApplication.hmjsjList.add(new FilterInfo(hmjsj + "", hmjsj));
		}

		// Filter objects missing from the reply keep their earlier values, while mShowGyinfo is
		// always overwritten.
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
	}

	/**
	 * 拉取初始 化信息
	 * @return
	 */
	private boolean doInit() {
		// The reply arrives later through onInit or onRequestError on this activity; the return
		// value is always true.
		InitRequest mInitRequest = new InitRequest(this);
		RequestManager.getInstance().sendRequest(mInitRequest);
		return true;
	}

	/**
	 * 从服务端拉取用户信息
	 */
	private void initUser() {
		// Asks the server only when no profile is held yet; the reply goes to onUserInfoFetched,
		// which ignores it.
		if (WCApplication.getInst().mUserinfo == null) {
			GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(this);
			RequestManager.getInstance().sendRequest(mGetUserInfoRequest);
		}
	}

	@Override
	public void onUserInfoFetched(GetUserInfoRequest request) {
	}

	private void initTabHost() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// Setup with the local activity manager is needed because each tab's content below is an
		// Intent that starts an activity.
		tabHost.setup(this.getLocalActivityManager());

		// ////////////////添加需要显示的tab页内容/////////////////////
		// tab1
		LinearLayout tab1 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.main_bottombar_item, null);
		// Each tab indicator is a fresh copy of the same bottom bar item, given its own icon and
		// label.
		ImageButton tab1_btn = (ImageButton) tab1
				.findViewById(R.id.main_bottom_btn);
		TextView tab1_tv = (TextView) tab1.findViewById(R.id.main_bottom_tv);
		tab1_btn.setImageResource(R.drawable.bg_all_the_chips);
		tab1_tv.setText(R.string.all_the_chips);

		// tab2
		LinearLayout tab2 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.main_bottombar_item, null);
		ImageButton tab2_btn = (ImageButton) tab2
				.findViewById(R.id.main_bottom_btn);
		TextView tab2_tv = (TextView) tab2.findViewById(R.id.main_bottom_tv);
		tab2_btn.setImageResource(R.drawable.bg_release);
		tab2_tv.setText(R.string.release);

		// tab3
		LinearLayout tab3 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.main_bottombar_item, null);
		ImageButton tab3_btn = (ImageButton) tab3
				.findViewById(R.id.main_bottom_btn);
		TextView tab3_tv = (TextView) tab3.findViewById(R.id.main_bottom_tv);
		tab3_btn.setImageResource(R.drawable.bg_investor);
		tab3_tv.setText(R.string.investor);

		// tab4
		LinearLayout tab4 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.main_bottombar_item, null);
		ImageButton tab4_btn = (ImageButton) tab4
				.findViewById(R.id.main_bottom_btn);
		TextView tab4_tv = (TextView) tab4.findViewById(R.id.main_bottom_tv);
		tab4_btn.setImageResource(R.drawable.bg_mine);
		tab4_tv.setText(R.string.mine);

		// 添加tab
		// ----------------------tab 1--------------------------------
		// tab1
		TabHost.TabSpec spec = tabHost.newTabSpec("tab1").setIndicator(tab1)
				.setContent(new Intent(MainActivity.this, HomeActivity.class));
		// Tabs appear in the order they are added: HomeActivity, CreateActivity, InvestorActivity,
		// MyActivity.
		tabHost.addTab(spec);

		// ----------------------tab 2--------------------------------
		// tab2
		spec = tabHost.newTabSpec("tab2")
				.setIndicator(tab2)
				// 设置tab2的内容，这里设置为直接关联另一个Activity
				.setContent(
						new Intent(MainActivity.this, CreateActivity.class));
		tabHost.addTab(spec);// 添加进去

		// ----------------------tab 3--------------------------------
		// tab3
		spec = tabHost.newTabSpec("tab3")
				.setIndicator(tab3)
				.setContent(new Intent(MainActivity.this, InvestorActivity.class));
		tabHost.addTab(spec);

		// ----------------------tab 4--------------------------------
		// tab4
		spec = tabHost.newTabSpec("tab4").setIndicator(tab4)
				.setContent(new Intent(MainActivity.this, MyActivity.class));
		tabHost.addTab(spec);
	}
	
	
}
