/*
 * Shows the user's followed items in up to three pager tabs. Each tab is backed by its own
 * fragment and a matching header button. A stored preference string picks which tabs exist: when
 * it is empty all three appear, otherwise only those whose digit "1", "2" or "3" it contains.
 * initTitleView builds tabIdList in the same digit order that initFragment uses to add fragments,
 * so pager position i and tabIdList entry i name the same tab. Button taps move the pager, page
 * changes call selectTab to sync button state, and the title's right button asks the selected
 * tab's fragment to delete its favourites.
 */
package com.cydemex.client.activity.mine;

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

/**
 * 我的关注
 */
@ContentView(R.layout.activity_my_collection)
public class MyCollectionActivity extends BaseFragmentActivity {
	@ViewInject(R.id.title_left)
	private ImageView mLeftTileBtn;
	@ViewInject(R.id.submit)
	private Button mSubmit;
	@ViewInject(R.id.ebcf_btn)
	private Button mEBCFbtn;
	@ViewInject(R.id.recf_btn)
	private Button mRECFbtn;
	@ViewInject(R.id.lbcf_btn)
	private Button mLBCFbtn;
	@ViewInject(R.id.common_constact)
	LinearLayout mRadioGroup_content;
	@ViewInject(R.id.vp_fragment_content)
	private ViewPager mViewPager;
	/**
	 * Pager position of the selected tab, used as an index into tabIdList.
	 */
	private int columnSelectIndex = 0;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Button ids of the visible tabs in pager order; built by initTitleView, so it is null until
	 * initView runs.
	 */
	private List<Integer> tabIdList;
	@ViewInject(R.id.title_right)
	private ImageView mRightTileBtn;
	/**
	 * Each fragment field stays null when its tab is not shown, which is why every use checks for
	 * null.
	 */
	private MyEBCFFragment mMyEBCFFragment;
	private MyRECFFragment mMyRECFFragment;
	private MyLBCFFragment mMyLBCFFragment;
	private String prefString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefString = PreferenceUtils.getPrefString(this,
				"main_tab_show_msg", "");
		initView();
	}

	private void initView() {
		// Must run first because the switch below reads tabIdList.
		initTitleView();
		// Marks the button for the starting position, which is the first visible tab.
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

	private void initTitleView() {
		mLeftTileBtn.setImageResource(R.drawable.search_title_back);
		mRightTileBtn.setImageResource(R.drawable.ic_menu_remove);
		mLeftTileBtn.setVisibility(View.VISIBLE);
		mRightTileBtn.setVisibility(View.VISIBLE);
		mEBCFbtn.setText(R.string.ebcf_collection);
		mRECFbtn.setText(R.string.recf_collection);
		mLBCFbtn.setText(R.string.lbcf_collection);
		tabIdList = new ArrayList<Integer>();
		// Example: a stored "13" hides the middle button and yields [ebcf_btn, lbcf_btn], so the
		// third tab sits at pager position 1.
		if (!TextUtils.isEmpty(prefString)) {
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
			// An empty string keeps all three buttons visible, in the same order as the pager.
			tabIdList.add(R.id.ebcf_btn);
			tabIdList.add(R.id.recf_btn);
			tabIdList.add(R.id.lbcf_btn);
		}
	}

	@OnClick({ R.id.submit, R.id.ebcf_btn, R.id.recf_btn, R.id.lbcf_btn,
			R.id.title_right, R.id.title_left })
	private void viewOnClick(View v) {
		// Title and submit ids are not in tabIdList, so index stays 0 for them; only the tab cases
		// use it.
		int index = 0;
		for (int i = 0; i < tabIdList.size(); i++) {
			if (tabIdList.get(i) == v.getId()) {
				index = i;
				break;
			}
		}
		switch (v.getId()) {
		case R.id.submit:
			onBackPressed();
			break;
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.title_right:
			// Deletion goes to the fragment whose button is selected; with no button selected, or
			// a null fragment, nothing happens.
			if (mEBCFbtn.isSelected() && mMyEBCFFragment != null) {
				mMyEBCFFragment.deleteFavouriteProject();
			} else if (mRECFbtn.isSelected() && mMyRECFFragment != null) {
				mMyRECFFragment.deleteFavouriteProject();
			} else if (mLBCFbtn.isSelected() && mMyLBCFFragment != null) {
				mMyLBCFFragment.deleteFavouriteProject();
			}
			break;
		case R.id.ebcf_btn:
			// Tapping the current tab is ignored. Moving the pager also fires onPageSelected, so
			// selectTab runs as well and clears the new fragment's selection.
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
	 * Runs for both swipes and button taps via onPageSelected; it looks up the tab by position,
	 * makes its button the only selected one, and calls clearSelect on that tab's fragment.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		int id = tabIdList.get(columnSelectIndex);
		switch (id) {
		case R.id.ebcf_btn:
			mEBCFbtn.setSelected(true);
			mRECFbtn.setSelected(false);
			mLBCFbtn.setSelected(false);
			if (mMyEBCFFragment != null) {
				mMyEBCFFragment.clearSelect();
			}
			break;
		case R.id.recf_btn:
			mEBCFbtn.setSelected(false);
			mRECFbtn.setSelected(true);
			mLBCFbtn.setSelected(false);
			if (mMyRECFFragment != null) {
				mMyRECFFragment.clearSelect();
			}
			break;
		case R.id.lbcf_btn:
			mEBCFbtn.setSelected(false);
			mRECFbtn.setSelected(false);
			mLBCFbtn.setSelected(true);
			if (mMyLBCFFragment != null) {
				mMyLBCFFragment.clearSelect();
			}
			break;
		}
	}

	private void initFragment() {
		fragments.clear();
		// Walks the three possible tabs in fixed order, applying the same digit tests as
		// initTitleView so fragments and tabIdList line up.
		int count = 3;
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			if (i == 0) {
				if (TextUtils.isEmpty(prefString) || prefString.contains("1")) {
					// Every fragment gets the same arguments: "CONTENXT_KEY" 0 and "CAN_EDIT"
					// true.
					data.putInt("CONTENXT_KEY", 0);
					data.putBoolean("CAN_EDIT", true);
					mMyEBCFFragment = new MyEBCFFragment();
					mMyEBCFFragment.setArguments(data);
					fragments.add(mMyEBCFFragment);
				}
			} else if (i == 1) {
				if (TextUtils.isEmpty(prefString) || prefString.contains("2")) {
					data.putInt("CONTENXT_KEY", 0);
					data.putBoolean("CAN_EDIT", true);
					mMyRECFFragment = new MyRECFFragment();
					mMyRECFFragment.setArguments(data);
					fragments.add(mMyRECFFragment);
				}
			} else if (i == 2) {
				if (TextUtils.isEmpty(prefString) || prefString.contains("3")) {
					data.putInt("CONTENXT_KEY", 0);
					data.putBoolean("CAN_EDIT", true);
					mMyLBCFFragment = new MyLBCFFragment();
					mMyLBCFFragment.setArguments(data);
					fragments.add(mMyLBCFFragment);
				}
			}
		}
		// The adapter receives only the fragments built above, so the page count equals the number
		// of visible tabs.
		HomeFragmentPagerAdapter mAdapetr = new HomeFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		// 页面滚动事件监听
		@Override
		public void onPageScrolled(int postion, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int navigation) {
		}

		// Keeps the header buttons in step with the page after a swipe.
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

}
