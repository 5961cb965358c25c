/*
 * Hosts the search screen: a pager of up to three search fragments with a matching row of tab
 * buttons, filtered by the main_tab_show_msg preference. initTitleView decides which buttons show
 * and fills tabIdList, which maps each pager position to a button id. initFragment then adds
 * fragments in the same 1, 2, 3 order, so pager position i and tabIdList.get(i) refer to the same
 * tab. Button clicks move the pager, and page changes go through selectTab, both keeping
 * columnSelectIndex and the highlighted button in step.
 */
package com.cydemex.client.activity.search;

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
import com.cydemex.client.activity.main.HomeFragmentPagerAdapter;
import com.cydemex.client.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseFragmentActivity {
	/**
	 * Pager position of the selected tab; starting at 0 selects the first visible tab when the
	 * screen opens.
	 */
	private int columnSelectIndex = 0;
	private String prefString;
	/**
	 * Button ids of the visible tabs in pager order, used to turn a position into a button and
	 * back.
	 */
	private List<Integer> tabIdList;
	@ViewInject(R.id.vp_fragment_content)
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	@ViewInject(R.id.common_constact)
	LinearLayout mRadioGroup_content;
	@ViewInject(R.id.title_right)
	private ImageView mRightTileBtn;
	@ViewInject(R.id.title_left)
	private ImageView mLeftTileBtn;
	@ViewInject(R.id.ebcf_btn)
	private Button mEBCFbtn;
	@ViewInject(R.id.recf_btn)
	private Button mRECFbtn;
	@ViewInject(R.id.lbcf_btn)
	private Button mLBCFbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefString = PreferenceUtils.getPrefString(this,
				"main_tab_show_msg", "");
		initView();
	}

	private void initView() {
		// This must come first, because the switch below reads tabIdList, which initTitleView
		// creates.
		initTitleView();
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

	private void initTitleView() {
		mLeftTileBtn.setImageResource(R.drawable.search_title_back);
		mLeftTileBtn.setVisibility(View.VISIBLE);
		mRightTileBtn.setVisibility(View.GONE);
		tabIdList = new ArrayList<Integer>();
		// the preference lists the shown tabs as "1", "2", "3"; empty means all
		if (!TextUtils.isEmpty(prefString)) {
			mEBCFbtn.setVisibility(View.GONE);
			mRECFbtn.setVisibility(View.GONE);
			mLBCFbtn.setVisibility(View.GONE);
			// contains is a substring test, so a preference of "13" shows the first and third
			// buttons and gives tabIdList [ebcf_btn, lbcf_btn].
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
			tabIdList.add(R.id.ebcf_btn);
			tabIdList.add(R.id.recf_btn);
			tabIdList.add(R.id.lbcf_btn);
		}

	}

	@OnClick({ R.id.ebcf_btn, R.id.recf_btn, R.id.lbcf_btn, R.id.title_left })
	private void viewOnClick(View v) {
		int tabId = v.getId();
		int index = 0;
		// Finds the clicked button's pager position; the back arrow is not in the list, so index
		// stays 0, but that case never uses it.
		for (int i = 0; i < tabIdList.size(); i++) {
			if (tabIdList.get(i) == tabId) {
				index = i;
				break;
			}
		}
		switch (v.getId()) {
		case R.id.title_left:
			this.onBackPressed();
			break;
		case R.id.ebcf_btn:
			// Clicking the tab already shown does nothing; with tabIdList [ebcf_btn, lbcf_btn], a
			// click on lbcf_btn finds index 1 and moves the pager to page 1.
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

		default:
			break;
		}
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// This fires for swipes as well as for setCurrentItem calls from button clicks, so
			// selectTab is where the highlight follows a swiped page.
			mViewPager.setCurrentItem(arg0);
			selectTab(arg0);
		}
	};

	private void selectTab(int tab_postion) {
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

	private void initFragment() {
		// Cleared first so that calling this again does not add a second set of fragments.
		fragments.clear();
		int count = 3;
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			if (i == 0) {
				// Uses the same preference test as initTitleView, so the fragments line up
				// one-to-one with tabIdList.
				if (TextUtils.isEmpty(prefString) || prefString.contains("1")) {
					// Each fragment gets its button's label as its name.
					data.putString("name", mEBCFbtn.getText().toString());
					// The id is fixed per tab kind, not by pager position: with preference "23",
					// the RECF fragment sits at position 0 but still gets id 1.
					data.putInt("id", 0);
					EBCFSearchFragment mEBCFSearchFragment = new EBCFSearchFragment();
					mEBCFSearchFragment.setArguments(data);
					fragments.add(mEBCFSearchFragment);
				}
			} else if (i == 1) {
				if (TextUtils.isEmpty(prefString) || prefString.contains("2")) {
					data.putString("name", mRECFbtn.getText().toString());
					data.putInt("id", 1);
					RECFSearchFragment mRECFSearchFragment = new RECFSearchFragment();
					mRECFSearchFragment.setArguments(data);
					fragments.add(mRECFSearchFragment);
				}
			} else if (i == 2) {
				if (TextUtils.isEmpty(prefString) || prefString.contains("3")) {
					data.putString("name", mLBCFbtn.getText().toString());
					data.putInt("id", 2);
					LBCFSearchFragment mLBCFSearchFragment = new LBCFSearchFragment();
					mLBCFSearchFragment.setArguments(data);
					fragments.add(mLBCFSearchFragment);
				}
			}
		}
		HomeFragmentPagerAdapter mAdapetr = new HomeFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}
}
