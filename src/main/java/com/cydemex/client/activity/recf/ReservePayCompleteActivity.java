/*
 * Shows the details of one finished reward order. onCreate reads the project and order id from the
 * launching Intent, sets up the title bar and sends a GetRewardOrderInfoRequest while a progress
 * indicator shows. The request reports back through onGetRewardOrderInfo or onRequestError. A
 * successful reply (repResult 0) is kept in repOrderInfo, and setOrderDetailView and
 * setImageViewPager then fill the text views and an image pager from it. Any other result only
 * shows a toast. The back arrow and the confirm button both just leave the screen.
 */
package com.cydemex.client.activity.recf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.bean.AddressInfo;
import com.cydemex.client.bean.RewardOrderInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.GetRewardOrderInfoRequest;
import com.cydemex.client.utils.TimeUtil;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_reserve_pay_complete)
public class ReservePayCompleteActivity extends BaseFragmentActivity implements
        GetRewardOrderInfoRequest.GetRewardOrderInfoRequestListener {
    public static final int LEAD_INVEST = 0;
    public static final int NORMAL_INVEST = 1;

    /**
     * Intent extra key for the parcelable RewardProjectInfo read in intData.
     */
    public static final String PROJECT_KEY = "project_key";
    public static final String GOOD_KEY = "good_key";
    /**
     * Intent extra key for the order id, whose value becomes the claim id sent in getOrderDetail.
     */
    public static final String ORDER_ID_KEY = "order_id";
    public static final int ADDRESS_REQUEST_CODE = 120;
    @ViewInject(R.id.title_left)
    private ImageView mLeftBtn;

    @ViewInject(R.id.title_center)
    private View mCenterLayout;

    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;
    @ViewInject(R.id.reserve_complete_layout)
    private LinearLayout mReserveCompleteLayout;

    @ViewInject(R.id.project_name_tv)
    private TextView mProjectName;// 项目名称

    @ViewInject(R.id.good_price)
    private TextView mGoodPrice;// 商品金额
    @ViewInject(R.id.ding_dan)
    private TextView mDingDan;// 订单号
    @ViewInject(R.id.dian_zi_code)
    private TextView mDianZiCode;// 电子购物券号
    /**
     * 以下是付款完成界面
     */
    @ViewInject(R.id.total_money_layout)
    private LinearLayout mTotalMoneyLayout;// 总金额
    @ViewInject(R.id.total_money)
    private TextView mTotalMoney;
    @ViewInject(R.id.kuai_di_hao)
    private TextView mKuaiDiHao;// 物流号
    @ViewInject(R.id.kuai_di_name)
    private TextView mKuaiDiName;// 物流名称
    @ViewInject(R.id.fa_huo_time)
    private TextView mFaHuoTime;// 发货时间
    @ViewInject(R.id.complete_name)
    private TextView mCompletedName;
    @ViewInject(R.id.complete_phone_number)
    private TextView mCompletedPhoneNumber;
    @ViewInject(R.id.complete_address)
    private TextView mCompleteAddress;
    @ViewInject(R.id.complete_remarks)
    private TextView mCompleteRemarks;// 订单备注
    @ViewInject(R.id.complete_order_quantity)
    private TextView mCompleteOrderQuantity;
    @ViewInject(R.id.confirm_btn)
    private Button mConfirmBtn;
    /**
     * Image views handed to the pager, refilled from the order's topic URLs in setImageViewPager.
     */
    private List<ImageView> views = new ArrayList<ImageView>();

    private RewardProjectInfo projectInfo;
    private String orderId;
    private CycleViewPager cycleViewPager;
    /**
     * Order returned by the server. It stays null until onGetRewardOrderInfo gets a successful
     * reply, and both view-filling methods do nothing while it is null.
     */
    private RewardOrderInfo repOrderInfo;
    /**
     * Delivery address taken from repOrderInfo.address. When it is null, the contact fields keep
     * whatever the layout gave them.
     */
    private AddressInfo mAddressInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before getOrderDetail, because the request carries orderId.
        intData();
        initView();
        getOrderDetail();
    }

    private void intData() {
        Intent intent = getIntent();
        projectInfo = intent.getParcelableExtra(PROJECT_KEY);
        orderId = intent.getStringExtra(ORDER_ID_KEY);
    }

    private void initView() {
        mLeftBtn.setImageResource(R.drawable.search_title_back);
        mLeftBtn.setVisibility(View.VISIBLE);

        mCenterLayout.setVisibility(View.GONE);
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterTextView.setText(R.string.reserve_complete);
    }

    private void getOrderDetail() {
        this.setCancelable(false);
        // The indicator stays up until onGetRewardOrderInfo or onRequestError hides it.
        showProgress(true);
        GetRewardOrderInfoRequest mGetRewardOrderInfoRequest = new GetRewardOrderInfoRequest(
                this);
        // The server looks the order up by claim id, which is the order id passed in the Intent.
        mGetRewardOrderInfoRequest.reqClaimId = orderId;
        RequestManager.getInstance().sendRequest(mGetRewardOrderInfoRequest);

    }

    private void setOrderDetailView() {
        if (repOrderInfo != null) {

            setImageViewPager();
            String yuan = getString(R.string.yuan);
            String rmb = getString(R.string.rmb_fh);
            mProjectName.setText(repOrderInfo.sprjName);// 项目名称
            // The unit price is the total cost divided by the quantity, so scost 300 with num 3
            // shows 100 in the rmb format.
            mGoodPrice.setText(String.format(rmb, (repOrderInfo.scost/repOrderInfo.num)+""));
            mDingDan.setText(repOrderInfo.claimId);
            mTotalMoneyLayout.setVisibility(View.VISIBLE);
            mTotalMoney
                    .setText(String.format(yuan, repOrderInfo.scost + ""));// 总金额
            mKuaiDiHao.setText(repOrderInfo.exnum);
            // The courier name is set only when the server sent real text; the literal string
            // "null" counts as missing too.
            if (repOrderInfo.exname != null && !repOrderInfo.exname.isEmpty()
                    && !"null".equals(repOrderInfo.exname)) {
                mKuaiDiName.setText(repOrderInfo.exname);// 物流名称
            }
            // An extime of 0 means nothing has shipped yet, so the field is blanked.
            if (repOrderInfo.extime == 0) {
                mFaHuoTime.setText("");
            } else {
                // extime is in seconds and is turned into milliseconds before formatting, so 60
                // becomes 60000.
                mFaHuoTime.setText(TimeUtil
                        .getAllTime(repOrderInfo.extime * 1000));// 接口服务器返回的秒
            }
            mCompleteOrderQuantity.setText(repOrderInfo.num + "");
            mAddressInfo = repOrderInfo.address;
            if (mAddressInfo != null) {
                mCompletedName.setText(mAddressInfo.name);// 姓名
                mCompletedPhoneNumber.setText(mAddressInfo.phone);// 电话号码
                mCompleteAddress.setText(mAddressInfo.address);
                mCompleteRemarks.setText(mAddressInfo.remark);// 订单备注
            }
        }
    }

    private void setImageViewPager() {
        if (repOrderInfo != null) {
            // Each call puts a new pager fragment into the project_pic_viewpager container.
            // commitAllowingStateLoss lets the commit go through even if the activity state was
            // already saved, which can happen because this runs from a network callback.
            cycleViewPager = new CycleViewPager();
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.project_pic_viewpager, cycleViewPager);
            ft.commitAllowingStateLoss();
            // 设置图片资源:url或本地资源
            List<String> topicList = repOrderInfo.topicList;
            // A missing list is treated as empty so the size check below cannot fail.
            if (topicList == null) {
                topicList = new ArrayList<String>();
            }
            // views is cleared and rebuilt, one ImageView per URL, only when there is at least one
            // URL.
            if (topicList.size() > 0) {
                views.clear();
                for (int i = 0; i < topicList.size(); i++) {
                    views.add(ViewFactory.getImageView(this, topicList.get(i)));
                }
            }
            // The advert and the indicator are hidden, and the other setData arguments are passed
            // as null.
            cycleViewPager.setVisibleAdvert(false);
            cycleViewPager.setVisibleIndicator(false);
            cycleViewPager.setData(views, null, null, null, null);
        }
    }

    @OnClick({ R.id.title_left, R.id.confirm_btn })
    private void viewOnClick(View v) {
        // The title back arrow and the confirm button both close the screen the same way.
        switch (v.getId()) {
        case R.id.title_left: {
            onBackPressed();
            break;
        }

        case R.id.confirm_btn: {
            onBackPressed();
            break;
        }

        default:
            break;
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Only this activity's own order request stops the progress indicator here; no error
        // message is shown.
        if (request instanceof GetRewardOrderInfoRequest) {
            showProgress(false);
        }

    }

    @Override
    public void onGetRewardOrderInfo(GetRewardOrderInfoRequest request) {
        showProgress(false);
        // repResult 0 means success, and only then is the order stored and displayed.
        if (request.repResult == 0) {
            repOrderInfo = request.repOrderInfo;
            if (repOrderInfo != null) {
                setOrderDetailView();
            }
        } else {
            // Any non-zero result leaves the details empty and shows a short failure toast.
            ToastUtils.showShort(ReservePayCompleteActivity.this,
                    R.string.get_order_filed);
        }
    }
}
