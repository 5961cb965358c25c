/*
 * Provides the second page of the message screen: a nested pager with the stock-project and
 * reward-project fragments and two text tabs above it. A tab click only changes the page. The page
 * listener then stores the index in mType and refectBtn highlights the matching tab, so clicks and
 * swipes update the highlight the same way.
 */
package com.cydemex.client.activity.mymessage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;

import java.util.ArrayList;

public class MyProjectFragment extends BaseFragment {

	@ViewInject(R.id.stock_proj_btn)
	private TextView mStockBtn;
	@ViewInject(R.id.reward_proj_btn)
	private TextView mRewardBtn;
	
	@ViewInject(R.id.vp_mymessage)
	private ViewPager vp_mymessage;
	
	/**
	 * Index of the shown child page: 0 highlights the stock tab, and any other value highlights
	 * the reward tab.
	 */
	private int mType = 0;
	
	
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
        	
        	mType = arg0;
        	refectBtn();
        }
    };
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPageName = this.getClass().getName();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_myproject;
	}
	
	@OnClick({R.id.stock_proj_btn, R.id.reward_proj_btn})
	private void viewOnclick(View v) {
		switch (v.getId()) {
		case R.id.stock_proj_btn:
			// Only the page is changed here; the highlight follows through mOnPageChangeListener.
			vp_mymessage.setCurrentItem(0);
			break;
		case R.id.reward_proj_btn:
			vp_mymessage.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	@Override
	protected void configureView(View rootView) {
		super.configureView(rootView);
		initViewPager();
		
	}
	
	private void initViewPager() {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		MyStockProjectFragment messageFragent = new MyStockProjectFragment();
		MyRewardProjectFragment messageFragent2 = new MyRewardProjectFragment();
		fragmentList.add(messageFragent);
		fragmentList.add(messageFragent2);
		// Uses the child fragment manager because this pager lives inside a fragment rather than
		// directly in the activity.
		vp_mymessage.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
		vp_mymessage.setCurrentItem(0);
		vp_mymessage.setOnPageChangeListener(mOnPageChangeListener);
		// Called directly because setCurrentItem(0) runs before the listener is attached and does
		// not notify it; mType is still 0, so the stock tab is highlighted.
		refectBtn();
	}

	private void refectBtn() {
		if (mType == 0) {
			mStockBtn.setSelected(true);
			mRewardBtn.setSelected(false);
		} else {

			mStockBtn.setSelected(false);
			mRewardBtn.setSelected(true);
		}
	}
}
