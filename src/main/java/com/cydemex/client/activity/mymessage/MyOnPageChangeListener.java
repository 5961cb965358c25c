/*
 * Keeps two tab buttons' selected state matching the ViewPager page: page 0 selects ebcf_btn, page
 * 1 selects lbcf_btn, and any other index changes nothing. The constructor already selects the
 * first button, so it fits a pager that is showing page 0 when the listener is attached.
 */
package com.cydemex.client.activity.mymessage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.cydemex.client.utils.WCLogUtils;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private Button ebcf_btn;
	private Button lbcf_btn;
	private Context context;

	public MyOnPageChangeListener(Context context,Button btn1, Button btn2) {
		this.ebcf_btn = btn1;
		this.lbcf_btn = btn2;
		this.context = context;

		// The initial highlight assumes the pager starts on page 0.
		ebcf_btn.setSelected(true);
		lbcf_btn.setSelected(false);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageSelected(int arg0) {
		if (arg0 == 0) {
			ebcf_btn.setSelected(true);
			lbcf_btn.setSelected(false);
			WCLogUtils.d("1224", "onPageSelected--" + arg0);
		}
		if (arg0 == 1) {
			lbcf_btn.setSelected(true);
			ebcf_btn.setSelected(false);
			WCLogUtils.d("1224", "onPageSelected--" + arg0);
		}
		
	}
}
