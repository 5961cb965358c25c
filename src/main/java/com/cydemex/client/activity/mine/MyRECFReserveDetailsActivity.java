/*
 * Shows details of one reward project item, which the caller passes in as two parcelable intent
 * extras. onCreate reads the extras, then sets up the title bar, an image pager for the project's
 * top images, and the item's name and price. A null extra just leaves its part of the screen
 * unfilled. The only click handled is the back arrow.
 */
package com.cydemex.client.activity.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.bean.AddressInfo;
import com.cydemex.client.bean.RewardProjectGoodInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的认筹详情
 *
 */

@ContentView(R.layout.activity_my_recf_reserve_details)
public class MyRECFReserveDetailsActivity extends BaseFragmentActivity {

	/**
	 * Intent extra keys that a caller uses to pass the RewardProjectInfo and the
	 * RewardProjectGoodInfo. intData reads them back with getParcelableExtra, which returns null
	 * when an extra is absent.
	 */
	public static final String PROJECT_KEY = "project_key";
	public static final String GOOD_KEY = "good_key";
	// 进来的参数
	private RewardProjectInfo projectInfo;
	private RewardProjectGoodInfo goodInfo;
	private int investType;
	private AddressInfo mAddressInfo;
	private int mReserveNum;

	@ViewInject(R.id.title_left)
	private ImageView mLeftBtn;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;

	@ViewInject(R.id.project_name_tv)
	private TextView mProjectName;
	@ViewInject(R.id.good_price)
	private TextView mGoodPrice;
	@ViewInject(R.id.complete_name)
	private TextView mCompletedName;
	@ViewInject(R.id.complete_phone_number)
	private TextView mCompletedPhoneNumber;
	@ViewInject(R.id.complete_address)
	private TextView mCompleteAddress;
	@ViewInject(R.id.complete_order_quantity)
	private TextView mCompleteOrderQuantity;
	@ViewInject(R.id.ding_dan)
	private TextView mDingDanTv;
	@ViewInject(R.id.reserve_complete_layout)
	private LinearLayout mReserveCompleteLayout;
	@ViewInject(R.id.dian_zi_code_layout)
	private LinearLayout mDianZiCodeLayout;
	@ViewInject(R.id.kuai_di_name)
	private TextView mKuaiDiNameTv;
	@ViewInject(R.id.kuai_di_hao)
	private TextView mKuaiDiHaoTv;
	@ViewInject(R.id.dian_zi_code)
	private TextView mDianZiCodeTv;
	@ViewInject(R.id.kuai_di_name_layout)
	private LinearLayout mKuaiDiNameLayout;
	@ViewInject(R.id.kuai_di_hao_layout)
	private LinearLayout mKuaiDiHaoLayout;
	@ViewInject(R.id.ding_dan_layout)
	private LinearLayout mDingDanLayout;
	@ViewInject(R.id.fa_huo_time_layout)
	private LinearLayout mFaHuoTimeLayout;
	@ViewInject(R.id.fa_huo_time)
	private TextView mFaHuoTimeTv;

	private CycleViewPager cycleViewPager;
	/**
	 * Pages handed to the pager. Only setImageViewPager fills it, and it stays empty when the
	 * project has no top images.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // intData must run before initView, because initView reads projectInfo and goodInfo
        // to decide what to show.
        intData();
		initView();
		sendRequest();
	}

    private void sendRequest() {
    }



	private void intData() {
        projectInfo = getIntent().getParcelableExtra(PROJECT_KEY);
        goodInfo = getIntent().getParcelableExtra(GOOD_KEY);
	}

	private void initView() {
		// Title bar: the back arrow is shown, and the center layout is hidden and replaced by a
		// plain text title.
		mLeftBtn.setImageResource(R.drawable.search_title_back);
		mLeftBtn.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterTextView.setText(R.string.my_investment);
		// Both checks let the screen open with either extra missing. Nothing is filled in for a
		// null extra.
		if (projectInfo != null) {
			setImageViewPager();
		}
		if (goodInfo != null) {
			mProjectName.setText(goodInfo.rprjGoodName);
			mGoodPrice.setText(goodInfo.rprjGoodPrice);
		}

	}

	/**顶部广告栏*/
	private void setImageViewPager() {
		
		// The pager is a fragment placed in the project_pic_viewpager container.
		// commitAllowingStateLoss schedules the replace rather than running it at once, and it
		// does not throw if the activity state was already saved.
		cycleViewPager = new CycleViewPager();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.project_pic_viewpager, cycleViewPager);
		ft.commitAllowingStateLoss();
		
		// A null image list is treated as empty, so the size checks and get calls below cannot
		// throw on it.
		List<String> topicList = projectInfo.rprjTopImg;
		if(topicList == null){
			topicList = new ArrayList<String>();
		}

		// The pages are padded with a copy of the last image in front and a copy of the first at
		// the end, giving n + 2 pages. For images [A, B, C], views becomes [C, A, B, C, A]. With
		// no images, views stays empty and setData receives an empty list.
		if (topicList.size() > 0) {
			// 将最后一个ImageView添加进来
			views.clear();
			views.add(ViewFactory.getImageView(this, topicList.get(topicList.size() - 1)));
			for (int i = 0; i < topicList.size(); i++) {
				views.add(ViewFactory.getImageView(this, topicList.get(i)));
			}
			// 将第一个ImageView添加进来
			views.add(ViewFactory.getImageView(this, topicList.get(0)));
		}

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setVisibleAdvert(false);
		cycleViewPager.setVisibleIndicator(false);
		cycleViewPager.setCycle(false);
		cycleViewPager.setWheel(false);

		// 在加载数据前设置是否循环
		cycleViewPager.setData(views, null, null, null, null);
	}

	// 点击事件
	@OnClick({R.id.title_left})
	private void viewOnClick(View v) {
		// Only the title back arrow is bound by @OnClick, so the default branch does nothing.
		switch (v.getId()) {
		case R.id.title_left: {
			onBackPressed();
		}
			break;

		default:
			break;
		}
	}
	
}
