/*
 * Lets a user order a chosen number of units of one reward tier of a crowdfunding project, then
 * hands the new order to a payment screen. The project and tier arrive as Intent extras. A default
 * shipping address is requested at start-up and can be replaced by one picked in the address
 * screen. The plus and minus buttons keep the quantity and total text in step within the stock
 * left. The pay button sends a TakeOrderRequest only once an address is held, the agreement box is
 * ticked and the quantity is between one and the remaining stock. onTakeOrder and onRequestError
 * then hide the progress indicator, and onTakeOrder routes by result code.
 */
package com.cydemex.client.activity.recf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.AgreementActivity;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.activity.mine.ReceivingAddressActivity;
import com.cydemex.client.bean.AddressInfo;
import com.cydemex.client.bean.RewardProjectGoodInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.TakeOrderRequest;
import com.cydemex.client.request.reward.GetDefaultAddressRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_reserve)
public class ReserveActivity extends BaseFragmentActivity implements
        TakeOrderRequest.TakeOrderRequestListener,
        GetDefaultAddressRequest.DefaultAddressRequestListener {

    /**
     * Intent extra keys read in intData; callers put a RewardProjectGoodInfo under GOOD_KEY and a
     * RewardProjectInfo under PROJECT_KEY.
     */
    public static final String GOOD_KEY = "good_key";
    public static final String PROJECT_KEY = "project_key";

    public static final int LEAD_INVEST = 0;
    public static final int NORMAL_INVEST = 1;
    /**
     * Matched in onActivityResult to pick out the address picker's result.
     */
    public static final int ADDRESS_REQUEST_CODE = 120;

    @ViewInject(R.id.title_center)
    private View mCenterLayout;
    @ViewInject(R.id.title_left)
    private ImageView mLeftBtn;
    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;

    @ViewInject(R.id.project_name_tv)//项目名称
    private TextView mProjectName;
    @ViewInject(R.id.good_price)//档位金额
    private TextView mGoodPrice;
    @ViewInject(R.id.order_quantity)//档位数量
    private EditText mOrderQuantity;
    @ViewInject(R.id.total_price)//档位总价
    private TextView mTotalPrice;
    @ViewInject(R.id.pay_btn)//支付按钮
    private Button mPayBtn;//支付按钮
    @ViewInject(R.id.check_agreement)
    private CheckBox mCheckAgreement;
    @ViewInject(R.id.tv_agreement)
    private TextView mTvAgreement;
    @ViewInject(R.id.agreement_layout)
    private View mAgreementLayout;
    @ViewInject(R.id.available_balance)
    private TextView mAvailableBalance;
    @ViewInject(R.id.reserve_pay_layout)
    private LinearLayout mReservePayLayout;
    @ViewInject(R.id.reduction)
    private Button mReduction;//减少档位数量
    @ViewInject(R.id.plus)
    private Button mPlus;//增加档位数量
    @ViewInject(R.id.harvest_address)
    private RelativeLayout mHarvestAddress;//收货的地址layout
    @ViewInject(R.id.name)
    private TextView mName;//收货人姓名
    @ViewInject(R.id.phone_number)
    private TextView mPhoneNumber;//手机号
    @ViewInject(R.id.address)
    private TextView mAddress;//收货地址
    @ViewInject(R.id.remarks)//收货备注
    private TextView mRemarks;

    private RewardProjectInfo projectInfo;
    /**
     * Filled from the order response and passed to the payment screen as the order_id extra.
     */
    private String repOrderId = "";
    private AddressInfo mAddressInfo;//收货地址
    /**
     * Banner image views for the pager, built from the project's top image list in
     * setImageViewPager.
     */
    private List<ImageView> views = new ArrayList<ImageView>();

    private CycleViewPager cycleViewPager;
    /**
     * Quantity parsed from the text field when pay is pressed; it is the value sent as reqNum.
     */
    private int mReserveNum;//认领众筹的档位数量

    private RewardProjectGoodInfo goodInfo;
    /**
     * Units still available, tier total minus current items: 100 total and 97 taken leaves 3. It
     * caps both the plus button and the pay check.
     */
    private int suplurCount;//档位剩余的数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // intData must run before initView, which reads goodInfo; the address request goes last
        // and answers asynchronously through onDefaultAddressFetched.
        super.onCreate(savedInstanceState);
        intData();
        initView();
        sendRequest();
    }

    private void intData() {
        Intent intent = getIntent();
        projectInfo = intent.getParcelableExtra(PROJECT_KEY);
        goodInfo = intent.getParcelableExtra(GOOD_KEY);
    }

    private void initView() {
        mLeftBtn.setImageResource(R.drawable.search_title_back);
        mLeftBtn.setVisibility(View.VISIBLE);
        mCenterLayout.setVisibility(View.GONE);
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterTextView.setText(R.string.reserve);
        // The total starts at one unit and is shown by concatenating a double, so a price of "10"
        // shows as 10.0 and "25.5" as 25.5.
        double price = Double.valueOf(goodInfo.rprjGoodPrice);
        double zonge = price * 1;
        mTotalPrice.setText(zonge + "");
        mOrderQuantity.setText("1");

        // Here suplurCount has not yet been computed and is 0, so both buttons are disabled; the
        // goodInfo block below sets the real stock and enables them again when any remains.
        if (suplurCount > 0) {
            mReduction.setEnabled(true);
            mPlus.setEnabled(true);
        } else {
            mReduction.setEnabled(false);
            mPlus.setEnabled(false);
        }

        if (projectInfo != null) {
            setImageViewPager();
        }
        if (goodInfo != null) {
            String rmb = getString(R.string.rmb_fh);
            mProjectName.setText(goodInfo.rprjGoodName);
            // The price string is formatted into the currency template taken from resources.
            mGoodPrice.setText(String.format(rmb, goodInfo.rprjGoodPrice));
            suplurCount = goodInfo.rprjGoodTotalItem - goodInfo.rprjGoodCurrentItem;
            if (suplurCount > 0) {
                mReduction.setEnabled(true);
                mPlus.setEnabled(true);
            } else {
                mReduction.setEnabled(false);
                mPlus.setEnabled(false);
            }
        }
    }

    private void setImageViewPager() {
        cycleViewPager = new CycleViewPager();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.project_pic_viewpager, cycleViewPager);
        // This commit still goes through after the activity state has been saved, and the change
        // is lost if that state is later restored.
        ft.commitAllowingStateLoss();

        // A null image list is treated as empty; views is cleared only when there are images, so
        // an empty list leaves its current contents.
        List<String> topicList = projectInfo.rprjTopImg;
        if (topicList == null) {
            topicList = new ArrayList<>();
        }
        if (topicList.size() > 0) {
            views.clear();
            for (int i = 0; i < topicList.size(); i++) {
                views.add(ViewFactory.getImageView(ReserveActivity.this, topicList.get(i)));
            }
        }
        cycleViewPager.setVisibleAdvert(false);
        cycleViewPager.setVisibleIndicator(false);
        cycleViewPager.setData(views, null, null, null, null);
    }

    @OnClick({R.id.harvest_address, R.id.title_left, R.id.reduction, R.id.plus, R.id.pay_btn, R.id.tv_agreement})
    private void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.harvest_address://收货地址
                Intent intentAddress = new Intent(ReserveActivity.this, ReceivingAddressActivity.class);
                // The current address is passed so the picker can show it; the chosen one comes
                // back in onActivityResult under ADDRESS_REQUEST_CODE.
                intentAddress.putExtra("default_address_key", mAddressInfo);
                startActivityForResult(intentAddress, ADDRESS_REQUEST_CODE);
                break;
            case R.id.tv_agreement://服务协议
                Intent agreementIntent = new Intent(ReserveActivity.this, AgreementActivity.class);
                agreementIntent.putExtra("url", "http://www.crowdsite.example/info/hbxy");
                agreementIntent.putExtra("title", "回报众筹服务协议");
                startActivity(agreementIntent);
                break;
            case R.id.pay_btn://下单
                // Checks run in order: address, then agreement, then quantity. An empty quantity,
                // or a number that fails to parse, ends the click with no message.
                String mInvestMoneystr = mOrderQuantity.getText().toString();
                if (mAddressInfo == null) {//用户没有填写地址信息
                    ToastUtils.showShort(ReserveActivity.this, R.string.address_alert);
                    break;
                }
                if (!mCheckAgreement.isChecked()) {//没有阅读协议
                    ToastUtils.showShort(ReserveActivity.this, R.string.agreement);
                    break;
                }
                if (!TextUtils.isEmpty(mInvestMoneystr)) {
                    if (projectInfo != null && goodInfo != null) {
                        try {
                            mReserveNum = Integer.valueOf(mInvestMoneystr);
                            double mReservePrice = Double.valueOf(goodInfo.rprjGoodPrice);
                            double rprjYjfy = Double.valueOf(goodInfo.rprjYjfy);
                            // Zero (reachable through the minus button) and a quantity above the
                            // stock left are rejected here with a toast before any request is built.
                            if (mReserveNum > 0 && mReserveNum <= suplurCount) {
                                // Example: 3 units at price 25.5 give reqAccount 76.5; postage
                                // from rprjYjfy goes in its own field and is not added to that
                                // amount.
                                TakeOrderRequest mTakeOrderRequest = new TakeOrderRequest(this);
                                mTakeOrderRequest.reqProjId = projectInfo.rprjId;
                                mTakeOrderRequest.reqType = 3;
                                mTakeOrderRequest.reqIslt = 3;
                                // Seconds since the epoch, from milliseconds divided by 1000.
                                mTakeOrderRequest.reqCtime = System.currentTimeMillis() / 1000;      // 发起交易请求时间
                                mTakeOrderRequest.reqSid = goodInfo.rprjGoodId;       // 档位id
                                mTakeOrderRequest.reqNum = mReserveNum;       // 交易数量
                                mTakeOrderRequest.reqAccount = mReserveNum * mReservePrice;     // 交易金额
                                mTakeOrderRequest.reqPostacount = rprjYjfy;     // 交易快递费
                                mTakeOrderRequest.reqAddressId = mAddressInfo.addressId;        // 交易地址id
                                RequestManager.getInstance().sendRequest(mTakeOrderRequest);
                                // The progress indicator stays up until onTakeOrder or
                                // onRequestError hides it.
                                showProgress(true);
                            } else {
                                ToastUtils.showShort(ReserveActivity.this, R.string.pay_alert);
                            }
                        } catch (NumberFormatException e) {
                            // 数量或价格无效时不下单
                        }
                    }
                }
                break;
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.reduction://减少档位数量
                if (goodInfo != null) {
                    String quantityStr = mOrderQuantity.getText().toString();
                    try {
                        // From 1 this gives 0 and a total of 0.0; at 0 nothing changes. So the
                        // field can reach zero, which the pay check then rejects.
                        int intValue = Integer.valueOf(quantityStr);
                        double price = Double.valueOf(goodInfo.rprjGoodPrice);
                        if (intValue > 0) {
                            intValue = intValue - 1;//点击减少，应该总数减少一份
                            double zonge = price * intValue;
                            mTotalPrice.setText(zonge + "");
                            mOrderQuantity.setText(intValue + "");
                        }
                    } catch (NumberFormatException e) {//输入的数量无效
                        // Unparseable input resets the field to 0, but the total text keeps its
                        // old value.
                        mOrderQuantity.setText(0 + "");
                    }
                }
                break;
            case R.id.plus://增加档位数量
                String quantityStr = mOrderQuantity.getText().toString();
                try {
                    double price = Double.valueOf(goodInfo.rprjGoodPrice);
                    int intValue = Integer.valueOf(quantityStr);
                    // The bound keeps the quantity at most suplurCount: with 3 left, a press at 3
                    // does nothing, while 2 becomes 3 with the total updated.
                    if (intValue >= 0 && intValue < suplurCount) {
                        intValue = intValue + 1;//点击增加，应该总数增加一份
                        double zonge = price * intValue;
                        mTotalPrice.setText(zonge + "");
                        mOrderQuantity.setText(intValue + "");
                    }
                } catch (NumberFormatException e) {
                    // An unparseable price or quantity resets the field to 0 and leaves the total
                    // untouched.
                    mOrderQuantity.setText(0 + "");
                }
                break;
            default:
                break;
        }
    }

    private void sendRequest() {
        GetDefaultAddressRequest mGetDefaultAddressRequest = new GetDefaultAddressRequest(this);
        RequestManager.getInstance().sendRequest(mGetDefaultAddressRequest);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Only an order failure hides the progress. A failed default-address request leaves
        // mAddressInfo null, so paying is refused until an address is picked.
        if (request instanceof TakeOrderRequest) {
            showProgress(false);
        }
    }

    @Override
    public void onDefaultAddressFetched(GetDefaultAddressRequest request) {
        // Replaces any address already held, including one picked before this reply arrived; when
        // the reply has none, the labels keep their text but the pay check fails.
        mAddressInfo = request.repAddressInfo;
        if (mAddressInfo != null) {
            mName.setText(mAddressInfo.name);
            mPhoneNumber.setText(mAddressInfo.phone);
            mAddress.setText(mAddressInfo.address);
            mRemarks.setText(mAddressInfo.remark);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("glg", "requestCode : " + requestCode + ",resultCode : " + resultCode);
        // Any result code is accepted. Only a null data Intent keeps the previous address; an
        // Intent without the select_address_key extra sets mAddressInfo to null.
        if (requestCode == ADDRESS_REQUEST_CODE) {
            if (data != null) {
                mAddressInfo = data.getParcelableExtra("select_address_key");
                //将数据显示
                if (mAddressInfo != null) {
                    mName.setText(mAddressInfo.name);
                    mPhoneNumber.setText(mAddressInfo.phone);
                    mAddress.setText(mAddressInfo.address);
                    mRemarks.setText(mAddressInfo.remark);
                }
            }
        }
    }

    @Override
    public void onTakeOrder(TakeOrderRequest request) {
        showProgress(false);
        repOrderId = request.repOrderId;
        // 0 opens the payment screen with the project and order id and closes this one, provided
        // projectInfo is set. 1 and 5 only show a message, and any other code shows nothing once
        // the progress is hidden.
        switch (request.repResult) {
            case 0:
                ToastUtils.showShort(ReserveActivity.this, R.string.order_successful);
                if (projectInfo != null) {
                    Intent reserveOrderIntent = new Intent(ReserveActivity.this, ReservePayActivity.class);
                    reserveOrderIntent.putExtra("project_key", projectInfo);
                    reserveOrderIntent.putExtra("order_id", repOrderId);
                    startActivity(reserveOrderIntent);
                    finish();
                }
                break;
            case 1:
                ToastUtils.showShort(ReserveActivity.this, R.string.submit_failed);
                break;
            case 5:
                ToastUtils.showShort(ReserveActivity.this, R.string.re_submit);
                break;
        }
    }
}
