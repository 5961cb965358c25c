/*
 * Filter screen whose tabs each show a filter fragment in a ViewPager. The main_tab_show_msg
 * preference picks the tabs: when it is empty, all three are used; otherwise a tab is used when
 * the string contains "1", "2" or "3". initTitleView fills tabIdList with button ids in page
 * order, and initFragment builds the fragments in the same slot order with the same tests, so list
 * index i matches page i. Button clicks and page swipes both update columnSelectIndex and which
 * button is selected.
 */
package com.cydemex.client.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.activity.ebcf.EBCFFilterFragment;
import com.cydemex.client.activity.lbcf.LBCFFilterFragment;
import com.cydemex.client.activity.recf.RECFFilterFragment;
import com.cydemex.client.activity.search.SearchActivity;
import com.cydemex.client.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:筛选页面
 */
@ContentView(R.layout.activity_filter)
public class FilterActivity extends BaseFragmentActivity {
	
	/**
	 * Position of the current tab, both in tabIdList and in the pager. It starts at 0, so the
	 * first tab in use is selected at launch.
	 */
	private int columnSelectIndex = 0;
	@ViewInject(R.id.vp_fragment_content)
	private ViewPager mViewPager;
	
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
	 * Button ids of the tabs in use, in page order; the click handler and selectTab turn positions
	 * into buttons through it.
	 */
	private List<Integer> tabIdList;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private String prefString;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView because initTitleView and initFragment both decide which tabs exist
		// from this string.
		prefString = PreferenceUtils.getPrefString(FilterActivity.this, "main_tab_show_msg", "");
		initView();
	}

	/**
	 * Description:初始化view
	 */
	private void initView() {
		/** 初始化顶部标签 **/
		initTitleView();
		// Relies on initTitleView having just filled tabIdList; this marks the first tab's button
		// as selected.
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
		}
		initFragment();
	}
	
	/**
	 * Description:初始化标题栏
	 *
	 */
	private void initTitleView() {
		mLeftTileBtn.setImageResource(R.drawable.search_title_back);
		mLeftTileBtn.setVisibility(View.VISIBLE);
		mRightTileBtn.setVisibility(View.VISIBLE);
		
		tabIdList = new ArrayList<Integer>();
		// Example: with "13", the EBCF and LBCF buttons are shown and tabIdList becomes [ebcf_btn,
		// lbcf_btn], while RECF stays hidden. The tests use contains, so the order of the
		// characters and any repeats make no difference.
		if (!TextUtils.isEmpty(prefString)) {//先隐藏所有标签，再按配置显示
				mEBCFbtn.setVisibility(View.GONE);
				mRECFbtn.setVisibility(View.GONE);
				mLBCFbtn.setVisibility(View.GONE);
				
				if (prefString.contains("1")) {
					mEBCFbtn.setVisibility(View.VISIBLE);
					tabIdList.add(R.id.ebcf_btn);
				}
				if (prefString.contains("2")) {
					mRECFbtn.setVisibility(View.VISIBLE);
					tabIdList.add(R.id.recf_btn);
				}
				if (prefString.contains("3")) {
					mLBCFbtn.setVisibility(View.VISIBLE);
					tabIdList.add(R.id.lbcf_btn);
				}
		} else {
			// With no setting, all three ids are listed in fixed order, and the buttons keep the
			// visibility given by the layout.
			tabIdList.add(R.id.ebcf_btn);
			tabIdList.add(R.id.recf_btn);
			tabIdList.add(R.id.lbcf_btn);
		}
	}
	
	@OnClick({
		R.id.title_right,
		R.id.title_left,
		R.id.ebcf_btn,
		R.id.recf_btn,
		R.id.lbcf_btn
	})
	private void viewOnClick(View v){
		// The clicked id's position in tabIdList gives the page index. Example: with "23", tapping
		// lbcf_btn gives index 1. The title buttons match no entry, so index stays 0, and their
		// branches do not use it.
		int index = 0;
		for (int i = 0; i < tabIdList.size(); i++) {
			if (tabIdList.get(i) == v.getId()) {
				index = i;
				break;
			}
		}
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.title_right:
			Intent searchIntent = new Intent(FilterActivity.this, SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.ebcf_btn:
			// Tapping the tab that is already selected does nothing, so the pager is not moved
			// again.
			if (columnSelectIndex != index) {
				mEBCFbtn.setSelected(true);
				mRECFbtn.setSelected(false);
				mLBCFbtn.setSelected(false);
				mViewPager.setCurrentItem(index);
				columnSelectIndex = index;
			}
			break;
		case R.id.recf_btn:
			if (columnSelectIndex != index) {
				mEBCFbtn.setSelected(false);
				mRECFbtn.setSelected(true);
				mLBCFbtn.setSelected(false);
				mViewPager.setCurrentItem(index);
				columnSelectIndex = index;
			}
			break;
		case R.id.lbcf_btn:
			if (columnSelectIndex != index) {
				mEBCFbtn.setSelected(false);
				mRECFbtn.setSelected(false);
				mLBCFbtn.setSelected(true);
				mViewPager.setCurrentItem(index);
				columnSelectIndex = index;
			}
			break;
		}
	}
	
	/**
	 * Description:导航切换
	 *
	 * @param tab_postion 导航标识
	 */
	private void selectTab(int tab_postion) {
		// Sets columnSelectIndex and selects only the button whose id tabIdList holds at this
		// position.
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
		}
	}
	
	/**
	 * Keeps the buttons in line with the pager when the user swipes, by passing the new page
	 * position to selectTab.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener()
	{
		public void onPageSelected(int position)
		{
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2){}
		public void onPageScrollStateChanged(int arg0){}
	};
	
	/**
	 * Description:初始化Fragment
	 */
	private void initFragment() {
		// Cleared first so that calling this method again cannot leave duplicate pages.
		fragments.clear();
		// The three slots are visited in the order 0, 1, 2 and tested the same way as in
		// initTitleView, so the fragment list lines up with tabIdList.
		int iCount = 3;
		for (int i = 0; i < iCount; i++)
		{
			Bundle data = new Bundle();
			if (i == 0) {
				if (TextUtils.isEmpty(prefString) || prefString.contains("1")) {
					data.putString("name", mEBCFbtn.getText().toString());
					// "id" is the fixed slot number, not the page position. With "23", the LBCF
					// fragment gets id 2 but sits on page 1.
					data.putInt("id", 0);
					EBCFFilterFragment mEBCFFilterFragment = new EBCFFilterFragment();
					mEBCFFilterFragment.setArguments(data);
					fragments.add(mEBCFFilterFragment);
				}
			} else if (i == 1) {
				if (TextUtils.isEmpty(prefString) || prefString.contains("2")) {
					data.putString("name", mRECFbtn.getText().toString());
					data.putInt("id", 1);
					RECFFilterFragment mRECFFilterFragment = new RECFFilterFragment();
					mRECFFilterFragment.setArguments(data);
					fragments.add(mRECFFilterFragment);
				}
			} else if (i == 2) {
				if (TextUtils.isEmpty(prefString) || prefString.contains("3")) {
					data.putString("name", mLBCFbtn.getText().toString());
					data.putInt("id", 2);
					LBCFFilterFragment mLBCFFilterFragment = new LBCFFilterFragment();
					mLBCFFilterFragment.setArguments(data);
					fragments.add(mLBCFFilterFragment);
				}
			}
		}
		HomeFragmentPagerAdapter mAdapetr = new HomeFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		// The listener is attached after the adapter, so swipes between these pages drive
		// selectTab.
		mViewPager.setOnPageChangeListener(pageListener);
	}
}
