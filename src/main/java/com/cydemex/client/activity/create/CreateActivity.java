/*
 * Builds a screen with up to three tab buttons and matching fragments in a ViewPager, chosen by
 * the stored "main_tab_show_msg" preference. When that preference is empty all three tabs show;
 * otherwise a tab shows only if the string contains its digit "1", "2" or "3". onCreate reads the
 * preference, initTitleView builds tabIdList, and then initView marks the first tab and
 * initFragment creates the pages in the same order. Button clicks look up their page through
 * tabIdList and move the pager, and swipes call selectTab; both keep columnSelectIndex on the
 * current page.
 */
package com.cydemex.client.activity.create;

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
import com.cydemex.client.activity.main.HomeFragmentPagerAdapter;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子版块界面
 */
@ContentView(R.layout.activity_search)
public class CreateActivity extends BaseFragmentActivity
{
	/**
	 * Holds the time of the last back press that showed the toast; it starts at 0, so the first
	 * press always shows the toast.
	 */
	private long mExitTime;

    @ViewInject(R.id.title_left)
    private ImageView mLeftTileBtn;

    @ViewInject(R.id.lbcf_btn)
    private Button mLBCFbtn;
    @ViewInject(R.id.ebcf_btn)
    private Button mEBCFbtn;
    @ViewInject(R.id.recf_btn)
    private Button mRECFbtn;

	/**
	 * 当前选中的栏目
	 */
	private int columnSelectIndex = 0;
	/**
	 * Holds the ids of the visible buttons in page order, so entry i is ViewPager page i.
	 */
	private List<Integer>tabIdList;
	/**
	 * 通过数组存储对应的Fragment，每个fragment与栏目一一对应
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * 头部栏目的容器
	 */
	@ViewInject(R.id.common_constact)
	LinearLayout mRadioGroup_content;

	/**
	 * 实现分页滑动的ViewPager
	 */
	@ViewInject(R.id.vp_fragment_content)
	private ViewPager mViewPager;

    @ViewInject(R.id.title_right)
    private ImageView mRightTileBtn;

	private String prefString;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
	    // Read before initView because initTitleView and initFragment both test it.
	    prefString = PreferenceUtils.getPrefString(this, "main_tab_show_msg", "");

        initView();
    }

    private void initView()
    {
        // This call must come first because it builds the tabIdList read on the next line.
        initTitleView();
	    // columnSelectIndex is still 0 here, so this marks the first visible tab selected.
	    switch (tabIdList.get(columnSelectIndex)){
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

    private void initTitleView()
    {
        mLeftTileBtn.setVisibility(View.GONE);
        mRightTileBtn.setVisibility(View.GONE);
	    tabIdList = new ArrayList<>();
	    // Example: "13" shows the ebcf and lbcf buttons, and tabIdList becomes [ebcf, lbcf], so
	    // lbcf is page 1. The order comes from the checks below, not from the string, so "31"
	    // gives the same result.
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
	    }else {
		    // An empty preference enables all three tabs and leaves button visibility as the
		    // layout sets it.
		    tabIdList.add(R.id.ebcf_btn);
		    tabIdList.add(R.id.recf_btn);
		    tabIdList.add(R.id.lbcf_btn);
	    }
    }

	@OnClick({R.id.ebcf_btn, R.id.recf_btn, R.id.lbcf_btn})
	private void viewOnClick(View view) {
		// Finds the clicked button's page; if the id is not in tabIdList, it stays at 0.
		int position= 0;
		for(int i = 0; i< tabIdList.size(); i++){
			if (tabIdList.get(i).intValue() == view.getId()) {
				position =i;
				break;
			}
		}

		switch (view.getId()) {
			case R.id.ebcf_btn:
				// Nothing happens when the current tab is clicked again; otherwise the buttons,
				// pager page and index are updated together.
				if(columnSelectIndex !=position){
					mEBCFbtn.setSelected(true);
					mRECFbtn.setSelected(false);
					mLBCFbtn.setSelected(false);
					mViewPager.setCurrentItem(position);
					columnSelectIndex = position;
				}
				break;
			case R.id.recf_btn:
				if(columnSelectIndex !=position){
					mEBCFbtn.setSelected(false);
					mRECFbtn.setSelected(true);
					mLBCFbtn.setSelected(false);
					mViewPager.setCurrentItem(position);
					columnSelectIndex = position;
				}
				break;
			case R.id.lbcf_btn:
				if(columnSelectIndex !=position){
					mEBCFbtn.setSelected(false);
					mRECFbtn.setSelected(false);
					mLBCFbtn.setSelected(true);
					mViewPager.setCurrentItem(position);
					columnSelectIndex = position;
				}
				break;
		}
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用 相应中Tab改变状态
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int tab_position) {
			// The page is already current when this runs; selectTab keeps the buttons and
			// columnSelectIndex in step after a swipe.
			mViewPager.setCurrentItem(tab_position);

			selectTab(tab_position);

		}

	};
	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		// Converts the pager position to a button id through tabIdList, so hidden tabs do not
		// shift the mapping.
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
	 * 初始化Fragment
	 */
	private void initFragment() {
		// Cleared so a rebuild does not append a second set of pages.
		fragments.clear();// 清空
		// Slot i stands for digit i+1, and a slot adds its fragment only when its tab is enabled,
		// so fragments follow tabIdList order. The "id" argument is the slot number, not the page:
		// with "23", RECFCreateFragment is page 0 but gets id 1.
		int count = 3;
		for (int i = 0; i < count; i++) {

			Bundle data = new Bundle();
			if (i == 0) {
				if(TextUtils.isEmpty(prefString)||prefString.contains("1")){
					data.putString("name", mEBCFbtn.getText().toString());
					data.putInt("id", 0);
					EBCFCreateFragment mEBCFCreateFragment = new EBCFCreateFragment();
					mEBCFCreateFragment.setArguments(data);
					fragments.add(mEBCFCreateFragment);
				}
			} else if (i == 1) {
				if(TextUtils.isEmpty(prefString)||prefString.contains("2")) {
					data.putString("name", mRECFbtn.getText().toString());
					data.putInt("id", 1);
					RECFCreateFragment mRECFCreateFragment = new RECFCreateFragment();
					mRECFCreateFragment.setArguments(data);
					fragments.add(mRECFCreateFragment);
				}
			} else if (i == 2) {
				if(TextUtils.isEmpty(prefString)||prefString.contains("3")) {
					data.putString("name", mLBCFbtn.getText().toString());
					data.putInt("id", 2);
					LBCFCreateFragment mLBCFCreateFragment = new LBCFCreateFragment();
					mLBCFCreateFragment.setArguments(data);
					fragments.add(mLBCFCreateFragment);
				}
			}
		}

		HomeFragmentPagerAdapter mAdapetr = new HomeFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		// The listener is attached here, so swipes reach selectTab only after the pages exist.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Example: a press at t shows the toast and sets mExitTime to t; a press at t+1500
			// finishes, while a press at t+2500 shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000)
			{
				ToastUtils.showShort(this, R.string.pressed_again_exit);
				mExitTime = System.currentTimeMillis();
			}
			else
			{
				finish();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{

		}
		else
		{
			// Back and menu return true and are consumed here (menu does nothing); every other key
			// goes to the superclass.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
