/*
 * Shows an investment summary for one project passed in the launching intent: its name, subscribed
 * percentage and amount, financing target and remaining days. It then fetches the project's basic
 * record to fill the picture pager and the invested amount. onCreate reads the intent extras
 * before initView uses them. initView sends the fetch only when a project was supplied, and
 * onStockBasicProjectFetched or onRequestError hides the progress it shows.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.stock.StockBasicProjectRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 项目投资或领投详情
 */
@ContentView(R.layout.activity_my_ebcf_invest_details)
public class MyEBCFInvestDetailsActivity extends BaseFragmentActivity
        implements StockBasicProjectRequest.StockBasicProjectRequestListener {
    /**
     * Intent keys and invest-type values shared with callers. MyEBCFFragment sends LEAD_INVEST
     * under INVEST_KEY and the row under PROJECT_KEY.
     */
    public static final String INVEST_KEY = "invest_key";
    public static final int LEAD_INVEST = 0;
    public static final int NORMAL_INVEST = 1;
    public static final String PROJECT_KEY = "project_key";
    @ViewInject(R.id.title_center)
    private View mCenterLayout;
    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;
    @ViewInject(R.id.title_left)
    private ImageView mLeftBtn;
    @ViewInject(R.id.project_name_tv)
    private TextView mProjectName;
    @ViewInject(R.id.investment_probability)
    private TextView mInvestmentProbability;
    @ViewInject(R.id.project_progress)
    private ProgressBar mProjectProgress;
    /**
     * Bound to completed_tv; initView writes the subscribed percentage here.
     */
    @ViewInject(R.id.completed_tv)
    private TextView mTargetletedTv;
    /**
     * Bound to target_tv; initView writes the subscribed amount here.
     */
    @ViewInject(R.id.target_tv)
    private TextView mCompletedTv;
    @ViewInject(R.id.target_total)
    private TextView mTargetTotalTv;
    @ViewInject(R.id.end_time_tv)
    private TextView mEndTimeTv;
    @ViewInject(R.id.invest_complete_layout)
    private LinearLayout mInvestCompleteLayout;
    @ViewInject(R.id.invest_complete_money)
    private TextView mInvestCompleteMoney;

    private int investType;
    private StockProjectBasicInfo projectInfo;
    private CycleViewPager cycleViewPager;
    private List<ImageView> views = new ArrayList<ImageView>();
    private int mInvestMoneyValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intData();
        initView();
    }

    private void intData() {
        Intent intent = getIntent();
        // Defaults to NORMAL_INVEST when the extra is absent. projectInfo stays null if no
        // parcelable was sent, and initView then fills nothing and sends no fetch.
        investType = intent.getIntExtra(INVEST_KEY, NORMAL_INVEST);
        projectInfo = intent.getParcelableExtra(PROJECT_KEY);
    }

    private void initView() {
        mLeftBtn.setImageResource(R.drawable.search_title_back);
        mLeftBtn.setVisibility(View.VISIBLE);
        mCenterLayout.setVisibility(View.GONE);
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterTextView.setText(R.string.my_investment);
        if (projectInfo != null) {
            mProjectName.setText(projectInfo.sprjName);
            String targetrenfhFormat = getString(R.string.target_rmb_fh);
            String renfhFormat = getString(R.string.rmb_fh);
            String dayFormat = getString(R.string.day);
            String rgJe = String.format(renfhFormat, projectInfo.sprjRgje + "");
            // Days open are whole days between the creation time (scaled from seconds by 1000) and
            // the local clock shifted by the application's server time difference. Integer
            // division rounds down, so 2.5 days gives 2.
            long timeDifference = WCApplication.getInst().getTimeDifference();
            long serverCurrentTimeMillis = System.currentTimeMillis() + timeDifference;
            int opened = new Long(((serverCurrentTimeMillis - projectInfo.sprjCreateTime * 1000L) / 1000 / 60 / 60 / 24)).intValue();

            // The percentage is cast to int, dropping any fraction: 66.7 shows as 66% and sets the
            // bar to 66.
            mInvestmentProbability.setText((int) projectInfo.sprjRgb + "%");
            mProjectProgress.setProgress((int) projectInfo.sprjRgb);
            ConstantUtil.chageTextColor(mTargetletedTv, (int) projectInfo.sprjRgb + "", (int) projectInfo.sprjRgb + "%",
                    getResources().getColor(R.color.red));
            ConstantUtil.chageTextColor(mCompletedTv, projectInfo.sprjRgje + "", rgJe, getResources().getColor(R.color.red));
            mTargetTotalTv.setText(String.format(targetrenfhFormat, projectInfo.sprjFinancing + ""));
            // The remaining count is sprjMjsj minus days open, so 30 and 2 give 28. It goes
            // negative once days open exceed sprjMjsj.
            ConstantUtil.chageTextColor(mEndTimeTv, (projectInfo.sprjMjsj - opened) + "", String.format(dayFormat, (projectInfo.sprjMjsj - opened) + ""),
                    getResources().getColor(R.color.red));

            StockBasicProjectRequest mStockBasicProjectRequest = new StockBasicProjectRequest(this);
            mStockBasicProjectRequest.reqProjectId = projectInfo.sprjId;
            RequestManager.getInstance().sendRequest(mStockBasicProjectRequest);
            showProgress(true);
        }

    }

    private void setImageViewPager(StockProjectBasicInfo projectInfo) {
        if (projectInfo != null) {
            cycleViewPager = new CycleViewPager();

            // Each call replaces the container with a new pager fragment. commitAllowingStateLoss
            // lets the commit go through even if the activity state was already saved when the
            // reply arrives.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.project_pic_viewpager, cycleViewPager);
            ft.commitAllowingStateLoss();
            List<String> topicList = projectInfo.topicList;
            // With no topics, views is not cleared, and the pager gets whatever it held before
            // (empty on first use).
            if (topicList == null) {
                topicList = new ArrayList<String>();
            }
            // The image list is padded with the last picture in front and the first at the end, so
            // topics A, B, C become C, A, B, C, A.
            if (topicList.size() > 0) {
                views.clear();
                views.add(ViewFactory.getImageView(this, topicList.get(topicList.size() - 1)));
                for (int i = 0; i < topicList.size(); i++) {
                    views.add(ViewFactory.getImageView(this, topicList.get(i)));
                }
                views.add(ViewFactory.getImageView(this, topicList.get(0)));
            }

            cycleViewPager.setVisibleAdvert(false);
            cycleViewPager.setVisibleIndicator(false);
            cycleViewPager.setCycle(false);
            cycleViewPager.setWheel(false);

            cycleViewPager.setData(views, null, null, null, null);
        }
    }

    @OnClick({ R.id.title_left })
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        showProgress(false);
    }

    @Override
    public void onStockBasicProjectFetched(StockBasicProjectRequest request) {
        showProgress(false);
        if (request.repBasicInfo != null) {
            setImageViewPager(request.repBasicInfo);

            // The invested amount comes from the fetched record, not from the intent's project,
            // and is shown as a plain number.
            mInvestMoneyValue = request.repBasicInfo.tzje;
            mInvestCompleteMoney.setText("" + mInvestMoneyValue);
        }
    }
}
