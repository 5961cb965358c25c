/*
 * Runs one form that either adds a shipping address or edits an existing one, chosen by an int
 * extra read from the launching intent. In edit mode the incoming address object fills the fields
 * and supplies the id sent with the modify request. The confirm text in the title bar checks that
 * name, phone and address are non-empty, disables itself and sends an add or modify request
 * through the shared request manager. Success on either request sets result code 101 and finishes;
 * an error shows a toast and re-enables confirm so the user can retry.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.AddressInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.reward.AddAddressRequest;
import com.cydemex.client.request.reward.ModifyAddressRequest;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_add_new_address)
public class AddNewAddressActivity extends BaseActivity implements AddAddressRequest.AddAddressRequestListener, ModifyAddressRequest.ModifyAddressRequestListener {

    /**
     * Title bar views; initView shows the back icon and text title, hides the center layout and
     * turns the right text into a confirm button.
     */
    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;

    @ViewInject(R.id.title_right_tv)
    private TextView mTitleRightTv;

    @ViewInject(R.id.title_center)
    private View mCenterLayout;

    @ViewInject(R.id.title_left)
    private ImageView mTitleLeftBtn;

    /**
     * Form fields; the remark field is the only one that may be left empty on submit.
     */
    @ViewInject(R.id.name)
    private EditText mName;

    @ViewInject(R.id.phone_number)
    private EditText mPhoneNumber;

    @ViewInject(R.id.harvest_address)
    private EditText mHarvestAddress;

    @ViewInject(R.id.remarks)
    private EditText mReMark;

    // 入口地址intent key
    public static final String EDIT_ADDRESS_TYPE = "edit_address_type";

    // 修改地址intent key
    public static final String ADDRESS_KEY = "address_key";

    // 添加新地址入口
    public static final int ADD_NEW_ADDRESS = 0;

    // 修改地址入口
    public static final int EDIT_ADDRESS = 1;

    // 编辑成功
    public static final int EDIT_OR_ADD_ADDRESS_CODE = 101;

    // 当前地址数据
    private AddressInfo mAddressInfo;

    // 页面入口
    private int type;

    /**
     * initData must run before initView, because initView fills the fields from mAddressInfo,
     * which initData sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = this.getClass().getName();
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // With no extra the screen defaults to add mode, and mAddressInfo stays null so the fields
        // start empty.
        type = intent.getIntExtra(EDIT_ADDRESS_TYPE, ADD_NEW_ADDRESS);
        if (type == EDIT_ADDRESS) {
            // Only read in edit mode; the modify branch later reads addressId from this object, so
            // edit mode needs the extra to be present.
            mAddressInfo = intent.getParcelableExtra(ADDRESS_KEY);
        }
    }

    private void initView() {
        mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
        mTitleLeftBtn.setVisibility(View.VISIBLE);
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterLayout.setVisibility(View.GONE);
        // The title shows the edit-address text in both add and edit mode.
        mCenterTextView.setText(R.string.edit_address);

        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setText(R.string.confirm);

        if (mAddressInfo != null) {
            mName.setText(mAddressInfo.name);
            mPhoneNumber.setText(mAddressInfo.phone);
            mHarvestAddress.setText(mAddressInfo.address);
            mReMark.setText(mAddressInfo.remark);
        }
    }

    @OnClick(value = {R.id.title_left, R.id.title_right_tv})
    private void viewOnclick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.title_right_tv:
                String name = mName.getText().toString();
                String phoneNumber = mPhoneNumber.getText().toString();
                String harvestAddress = mHarvestAddress.getText().toString();
                String remark = mReMark.getText().toString();
                // Values are not trimmed, so input of only spaces passes this check; an empty
                // required field returns with no toast.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(harvestAddress)) {
                    return;
                }
                // Disabling confirm before sending keeps a second tap from firing another request;
                // every callback below enables it again.
                mTitleRightTv.setEnabled(false);
                if (type == EDIT_ADDRESS) {
                    showProgress(true);
                    ModifyAddressRequest mModifyAddressRequest = new ModifyAddressRequest(this);
                    mModifyAddressRequest.reqName = name;
                    mModifyAddressRequest.reqPhone = phoneNumber;
                    mModifyAddressRequest.reqAddress = harvestAddress;
                    // The only field the modify request carries beyond the add request, tying the
                    // change to the existing address.
                    mModifyAddressRequest.reqAddressId = mAddressInfo.addressId;
                    mModifyAddressRequest.reqRemark = remark;
                    RequestManager.getInstance().sendRequest(mModifyAddressRequest);
                } else if (type == ADD_NEW_ADDRESS) {
                    showProgress(true);
                    AddAddressRequest mAddAddressRequest = new AddAddressRequest(this);
                    mAddAddressRequest.reqName = name;
                    mAddAddressRequest.reqPhone = phoneNumber;
                    mAddAddressRequest.reqAddress = harvestAddress;
                    mAddAddressRequest.reqRemark = remark;
                    RequestManager.getInstance().sendRequest(mAddAddressRequest);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared error callback for both request types, since both listener interfaces declare it.
     */
    @Override
    public void onRequestError(RequestBase request) {
        showProgress(false);
        ToastUtils.showShort(this, R.string.submit_failed);
        mTitleRightTv.setEnabled(true);
    }

    @Override
    public void onAddAddressFetched(AddAddressRequest request) {
        showProgress(false);
        ToastUtils.showShort(this, R.string.sub_suc);
        mTitleRightTv.setEnabled(true);
        // Result code 101 with an empty intent tells the caller an address was saved; the add and
        // modify callbacks behave the same from here on.
        setResult(EDIT_OR_ADD_ADDRESS_CODE, new Intent());
        finish();
    }

    @Override
    public void onModifyAddressFetched(ModifyAddressRequest request) {
        showProgress(false);
        ToastUtils.showShort(this, R.string.sub_suc);
        mTitleRightTv.setEnabled(true);
        setResult(EDIT_OR_ADD_ADDRESS_CODE, new Intent());
        finish();
    }
}
