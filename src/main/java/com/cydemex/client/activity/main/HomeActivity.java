/*
 * Shows up to three list pages in a ViewPager beneath a row of matching tab buttons, and opens
 * filter and search screens from the title bar. onCreate reads the stored "main_tab_show_msg"
 * string, initTitleView turns it into tabIdList (which buttons are shown and in what order), and
 * initFragment builds one fragment per shown button in the same order, so page i belongs to
 * tabIdList.get(i). Button clicks move the pager, page swipes call selectTab to move the
 * highlight, and columnSelectIndex holds the page both sides last agreed on. A second back press
 * within two seconds closes the screen.
 */
package com.cydemex.client.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.activity.ebcf.EBCFFragment;
import com.cydemex.client.activity.lbcf.LBCFFragment;
import com.cydemex.client.activity.recf.RECFFragment;
import com.cydemex.client.activity.search.SearchActivity;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseFragmentActivity{
	@ViewInject(R.id.title_left)
	private ImageView mLeftTileBtn;
	@ViewInject(R.id.title_right)
	private ImageView mRightTileBtn;
	@ViewInject(R.id.common_constact)
	LinearLayout mRadioGroup_content;
	@ViewInject(R.id.ebcf_btn)
	private Button mEBCFbtn;
	@ViewInject(R.id.recf_btn)
	private Button mRECFbtn;
	@ViewInject(R.id.lbcf_btn)
	private Button mLBCFbtn;

	/**
	 * Index into tabIdList and into the pager of the selected page; it starts at 0, the first
	 * shown tab.
	 */
	private int  columnSelectIndex = 0;
	@ViewInject(R.id.vp_fragment_content)
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Resource ids of the shown tab buttons in page order; rebuilt by initTitleView, which must
	 * run before anything that indexes it.
	 */
	private List<Integer> tabIdList;
	/**
	 * Tab set sent by the server: empty means all three tabs, otherwise each of the characters 1,
	 * 2 and 3 that it contains enables one tab.
	 */
	private String prefString;
	//退出标志
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView because both initTitleView and initFragment decide the visible tabs
		// from it.
		prefString = PreferenceUtils.getPrefString(this, "main_tab_show_msg", "");
		initView();

	}

	private void initView(){
		initTitleView();

		// Highlights the button of the initial page; initTitleView has just filled tabIdList, so
		// the order of these two calls matters.
		switch (tabIdList.get(columnSelectIndex)) {
		case R.id.ebcf_btn:
			mEBCFbtn.setSelected(true);
			break;
		case R.id.recf_btn:
			mRECFbtn.setSelected(true);
			break;
		case R.id.lbcf_btn:
			mLBCFbtn.setSelected(true);
			break;
		default:
			break;
		}

		initFragment();
	}
	private void initTitleView(){

		mLeftTileBtn.setVisibility(View.VISIBLE);
		mRightTileBtn.setVisibility(View.VISIBLE);
		tabIdList = new ArrayList<Integer>();
		// Example: "13" hides all three buttons, then shows the first and third and gives
		// tabIdList [ebcf_btn, lbcf_btn], so the third list sits at page 1.
		if(!TextUtils.isEmpty(prefString)){
			mEBCFbtn.setVisibility(View.GONE);
			mRECFbtn.setVisibility(View.GONE);
			mLBCFbtn.setVisibility(View.GONE);
			if(prefString.contains("1")){
				mEBCFbtn.setVisibility(View.VISIBLE);
				tabIdList.add(R.id.ebcf_btn);
			}
			if(prefString.contains("2")){
				mRECFbtn.setVisibility(View.VISIBLE);
				tabIdList.add(R.id.recf_btn);
			}
			if(prefString.contains("3")){
				mLBCFbtn.setVisibility(View.VISIBLE);
				tabIdList.add(R.id.lbcf_btn);
			}
		}else{
			// No stored value: all three tabs, in layout order.
			tabIdList.add(R.id.ebcf_btn);
			tabIdList.add(R.id.recf_btn);
			tabIdList.add(R.id.lbcf_btn);
		}
	}

	@OnClick({R.id.ebcf_btn,R.id.recf_btn,R.id.lbcf_btn,R.id.title_left,R.id.title_right})
	private void viewOnClick(View v){
		// Page index of the clicked tab button; for the title buttons no match is found and it
		// stays 0, which their switch cases never use.
		int index = 0;
		for(int i = 0;i<tabIdList.size();i++){
			if(tabIdList.get(i) == v.getId()){
				index = i;
				break;
			}
		}
		switch (v.getId()) {
		case R.id.title_left:
			Intent filterIntent = new Intent(HomeActivity.this,FilterActivity.class);
			startActivity(filterIntent);
			break;
		case R.id.title_right:
			Intent searchIntent = new Intent(HomeActivity.this,SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.ebcf_btn:
			// Skips re-selecting the current page; otherwise it highlights only this button and
			// moves the pager, whose listener then calls selectTab with the same index.
			if(columnSelectIndex != index){
				mEBCFbtn.setSelected(true);
				mRECFbtn.setSelected(false);
				mLBCFbtn.setSelected(false);
				mViewPager.setCurrentItem(index);
				columnSelectIndex = index;
			}
			break;
		case R.id.recf_btn:
			if(columnSelectIndex != index){
				mEBCFbtn.setSelected(false);
				mRECFbtn.setSelected(true);
				mLBCFbtn.setSelected(false);
				mViewPager.setCurrentItem(index);
				columnSelectIndex = index;
			}
			break;
		case R.id.lbcf_btn:
			if(columnSelectIndex != index){
				mEBCFbtn.setSelected(false);
				mRECFbtn.setSelected(false);
				mLBCFbtn.setSelected(true);
				mViewPager.setCurrentItem(index);
				columnSelectIndex = index;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选中tab 并进行联动
	 * @param tab_postion
	 */
	private void selectTab(int tab_postion) {
		// Called from the pager listener, so it updates only the index and highlight and never
		// moves the pager itself.
		columnSelectIndex = tab_postion;
		int id = tabIdList.get(columnSelectIndex);
		switch (id) {
		case R.id.ebcf_btn:
			mEBCFbtn.setSelected(true);
			mRECFbtn.setSelected(false);
			mLBCFbtn.setSelected(false);
			break;
		case R.id.recf_btn:
			mEBCFbtn.setSelected(false);
			mRECFbtn.setSelected(true);
			mLBCFbtn.setSelected(false);
			break;
		case R.id.lbcf_btn:
			mEBCFbtn.setSelected(false);
			mRECFbtn.setSelected(false);
			mLBCFbtn.setSelected(true);
			break;
		default:
			break;
		}

	}

	private void initFragment(){
		// Cleared so a repeated call doesn't append a second set of pages.
		fragments.clear();

		// Checks the same conditions in the same 1, 2, 3 order as initTitleView, keeping the
		// fragment list aligned with tabIdList. Each fragment gets its button label as "name" and
		// a fixed "id" of 0, 1 or 2 that names its kind, not its page position.
		for (int i = 0; i < 3; i++) {
			Bundle data = new Bundle();
			if(i==0){
				if(TextUtils.isEmpty(prefString) || prefString.contains("1")){
					data.putString("name", mEBCFbtn.getText().toString());
					data.putInt("id", 0);
					EBCFFragment mEBCFFragment = new EBCFFragment();
					mEBCFFragment.setArguments(data);
					fragments.add(mEBCFFragment);
				}

			}else if(i==1){

				if(TextUtils.isEmpty(prefString) || prefString.contains("2")){
					data.putString("name", mRECFbtn.getText().toString());
					data.putInt("id", 1);
					RECFFragment mRECFFragment = new RECFFragment();
					mRECFFragment.setArguments(data);
					fragments.add(mRECFFragment);
				}

			}else if(i==2){
				if(TextUtils.isEmpty(prefString) || prefString.contains("3")){
					data.putString("name", mLBCFbtn.getText().toString());
					data.putInt("id", 2);
					LBCFFragment mLBCFFragment = new LBCFFragment();
					mLBCFFragment.setArguments(data);
					fragments.add(mLBCFFragment);
				}

			}
		}
		HomeFragmentPagerAdapter mAdapetr = new HomeFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);

		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * Viewpager切换监听
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Position is the pager's own index, so it maps straight onto tabIdList.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b = false;

		// Back is always consumed: a press more than 2000 ms after the last recorded one shows a
		// toast and records its time, and a press within 2000 ms finishes. Example: presses at
		// 10000 and 11500 ms differ by 1500, so the second closes the screen; mExitTime starts at
		// 0, so the first press only warns.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//退出提示
			if(System.currentTimeMillis() - mExitTime > 2000){
				ToastUtils.showShort(this, R.string.pressed_again_exit);
				mExitTime = System.currentTimeMillis();
			}else{
				finish();
			}
			b = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed and does nothing.
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

}
