/*
 * onCreate reads the project and order id from the intent, then sends two requests at once: the
 * order details and the wallet balance. Their replies can arrive in either order, so each callback
 * stores its result in a field. Both callbacks then call setAlsoNeedToPayView, which draws only
 * once repOrderInfo and repAccount are both set. The pay button opens the pay-password dialog with
 * this activity as listener, and onLockClaim handles the LockClaimRequest result. A successful
 * payment, or an order that is already paid when it loads, leads to goPayComplete.
 */
package com.cydemex.client.activity.recf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.activity.ebcf.EBCFPayActivity;
import com.cydemex.client.bean.AddressInfo;
import com.cydemex.client.bean.RewardOrderInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.GetRewardOrderInfoRequest;
import com.cydemex.client.request.pay.GetUserAccountRequest;
import com.cydemex.client.request.pay.LockClaimRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付回报订单。Shows the order (GetRewardOrderInfoRequest) and the wallet balance
 * (GetUserAccountRequest), and pays the order from the wallet with the pay password
 * (LockClaimRequest). Paid, or already paid when opened: ReservePayCompleteActivity with the same
 * extras, and this screen closes.
 */
@ContentView(R.layout.activity_reserve_pay)
public class ReservePayActivity extends BaseFragmentActivity implements
        GetRewardOrderInfoRequest.GetRewardOrderInfoRequestListener,
        GetUserAccountRequest.GetUserAccountRequestListener,
        LockClaimRequest.LockClaimRequestListener {

    /**
     * Intent extra keys read by intData: a Parcelable RewardProjectInfo under PROJECT_KEY and the
     * order id string under ORDER_ID_KEY.
     */
    public static final String PROJECT_KEY = "project_key";
    public static final String ORDER_ID_KEY = "order_id";

    /**
     * 订单 status 2 为已支付（与列表的 pay_status 相同）
     */
    public static final int ORDER_PAID = 2;

    @ViewInject(R.id.title_left)
    private ImageView mLeftBtn;
    @ViewInject(R.id.title_center)
    private View mCenterLayout;
    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;

    @ViewInject(R.id.project_name_tv)
    private TextView mProjectName;// 项目名称
    @ViewInject(R.id.good_price)
    private TextView mGoodPrice;// 档位单价
    @ViewInject(R.id.complete_order_quantity)
    private TextView mOrderQuantity;// 数量
    @ViewInject(R.id.total_money)
    private TextView mTotalMoney;// 总金额
    @ViewInject(R.id.ding_dan)
    private TextView mDingDan;// 订单号
    @ViewInject(R.id.complete_name)
    private TextView mName;
    @ViewInject(R.id.complete_phone_number)
    private TextView mPhoneNumber;
    @ViewInject(R.id.complete_address)
    private TextView mAddress;
    @ViewInject(R.id.complete_remarks)
    private TextView mRemarks;// 订单备注

    @ViewInject(R.id.available_amount)
    private TextView mAvailableAmount;// 可用余额
    @ViewInject(R.id.also_need_to_pay)
    private TextView mAlsoNeedToPay;// 还需支付

    private RewardProjectInfo projectInfo;
    private String orderId;
    /**
     * Stays null until the order reply arrives, and that keeps setAlsoNeedToPayView from drawing
     * too early.
     */
    private RewardOrderInfo repOrderInfo;
    /**
     * The whole balance request is kept, not just the number, because a non-null value is the sign
     * that the balance has arrived.
     */
    private GetUserAccountRequest repAccount;
    /**
     * Image views for the order's pictures; cleared and refilled only when a reply carries
     * pictures.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    private CycleViewPager cycleViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = this.getClass().getName();
        intData();
        initView();
        // The two requests are independent, and neither waits for the other to finish.
        getOrderDetail();
        getUserAccount();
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
        mCenterTextView.setText(R.string.reserve);
    }

    private void getOrderDetail() {
        // The progress indicator covers only the order request; the balance request runs without
        // one.
        this.setCancelable(false);
        showProgress(true);
        GetRewardOrderInfoRequest mGetRewardOrderInfoRequest = new GetRewardOrderInfoRequest(this);
        // The order id from the intent is sent as the claim id.
        mGetRewardOrderInfoRequest.reqClaimId = orderId;
        RequestManager.getInstance().sendRequest(mGetRewardOrderInfoRequest);
    }

    private void getUserAccount() {
        GetUserAccountRequest mGetUserAccountRequest = new GetUserAccountRequest(this);
        RequestManager.getInstance().sendRequest(mGetUserAccountRequest);
    }

    private void setOrderDetailView() {
        setImageViewPager();
        String yuan = getString(R.string.yuan);
        String rmb = getString(R.string.rmb_fh);
        mProjectName.setText(repOrderInfo.sprjName);
        // The unit price is derived, not sent: total cost divided by quantity, e.g. scost 300 and
        // num 3 give 100.
        mGoodPrice.setText(String.format(rmb, (repOrderInfo.scost / repOrderInfo.num) + ""));
        mOrderQuantity.setText(repOrderInfo.num + "");
        mTotalMoney.setText(String.format(yuan, repOrderInfo.scost + ""));// 总金额
        mDingDan.setText(repOrderInfo.claimId);
        // The address may be missing; the contact fields then keep their layout text.
        AddressInfo mAddressInfo = repOrderInfo.address;
        if (mAddressInfo != null) {
            mName.setText(mAddressInfo.name);
            mPhoneNumber.setText(mAddressInfo.phone);
            mAddress.setText(mAddressInfo.address);
            mRemarks.setText(mAddressInfo.remark);
        }
    }

    private void setImageViewPager() {
        // Each call puts a new CycleViewPager into the picture container, replacing the old one.
        // commitAllowingStateLoss lets the commit go through even if the activity state was saved
        // before the reply arrived.
        cycleViewPager = new CycleViewPager();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.project_pic_viewpager, cycleViewPager);
        ft.commitAllowingStateLoss();
        List<String> topicList = repOrderInfo.topicList;
        // A null picture list is treated as empty.
        if (topicList == null) {
            topicList = new ArrayList<String>();
        }
        // With no pictures, views is not cleared, so the pager gets whatever the list already
        // holds, which is empty on the first load.
        if (topicList.size() > 0) {
            views.clear();
            for (int i = 0; i < topicList.size(); i++) {
                views.add(ViewFactory.getImageView(this, topicList.get(i)));
            }
        }
        // Both the advert caption and the indicator are hidden; only the image list is passed, and
        // the other arguments are null.
        cycleViewPager.setVisibleAdvert(false);
        cycleViewPager.setVisibleIndicator(false);
        cycleViewPager.setData(views, null, null, null, null);
    }

    /**
     * 还需支付 = 订单总金额减去可用余额，不小于 0。订单和余额都到了才显示。
     */
    private void setAlsoNeedToPayView() {
        if (repOrderInfo != null && repAccount != null) {
            // E.g. cost 500 and available 320 show 180.00; available 600 gives -100, which is
            // clamped to 0.00.
            double need = repOrderInfo.scost - repAccount.repAccountAvailable;
            if (need < 0) {
                need = 0;
            }
            // Formatted to two decimals first, then put into the yuan string.
            mAlsoNeedToPay.setText(String.format(getString(R.string.yuan),
                    String.format("%.2f", need)));
        }
    }

    /**
     * Forwards the same project and order id under the completion screen's own keys, and finishes
     * so Back does not return to this payment screen.
     */
    private void goPayComplete() {
        Intent intent = new Intent(this, ReservePayCompleteActivity.class);
        intent.putExtra(ReservePayCompleteActivity.PROJECT_KEY, projectInfo);
        intent.putExtra(ReservePayCompleteActivity.ORDER_ID_KEY, orderId);
        startActivity(intent);
        finish();
    }

    @OnClick({R.id.title_left, R.id.pay_btn})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.pay_btn:
                // This activity is passed as the listener, and onLockClaim is where the
                // LockClaimRequest result is handled.
                EBCFPayActivity.showPayPasswordDialog(this, orderId, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Shared by all three requests. Any failure hides the progress and shows the request's
        // error text, and fields already drawn stay as they are.
        showProgress(false);
        ToastUtils.showShort(ReservePayActivity.this, request.errorString);
    }

    @Override
    public void onGetRewardOrderInfo(GetRewardOrderInfoRequest request) {
        showProgress(false);
        // repResult 0 means success; any other value shows only a toast.
        if (request.repResult == 0) {
            repOrderInfo = request.repOrderInfo;
            // A success with no order body leaves the screen unfilled and shows no message.
            if (repOrderInfo != null) {
                // 已支付的订单直接进入支付完成界面
                if (repOrderInfo.status == ORDER_PAID) {
                    goPayComplete();
                    // Returning here skips drawing views for an activity that is already
                    // finishing.
                    return;
                }
                setOrderDetailView();
                setAlsoNeedToPayView();
            }
        } else {
            ToastUtils.showShort(ReservePayActivity.this, R.string.get_order_filed);
        }
    }

    @Override
    public void onUserAccountFetched(GetUserAccountRequest request) {
        // No result code is checked: the balance is shown as returned, and then the remaining
        // amount is tried again.
        repAccount = request;
        mAvailableAmount.setText(String.format(getString(R.string.yuan),
                request.repAccountAvailable + ""));
        setAlsoNeedToPayView();
    }

    @Override
    public void onLockClaim(LockClaimRequest request) {
        showProgress(false);
        // Only EBCFPayActivity.PAY_SUCCESS moves on. Any other code goes to
        // EBCFPayActivity.tellPayRefusal, and the screen stays open for another try.
        if (request.repResult == EBCFPayActivity.PAY_SUCCESS) {
            goPayComplete();
        } else {
            EBCFPayActivity.tellPayRefusal(this, request.repResult);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Done on destroy because the requests were created with this activity as their listener.
        RequestManager.getInstance().removeHandler(this);
    }
}
