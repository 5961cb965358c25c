/*
 * Runs the form for applying to become a lead investor: an area spinner, a position field, a
 * reason field and an agreement check box. The spinner is filled from the app-wide filter list
 * when that list is loaded. Submitting requires the box to be checked and both text fields to be
 * non-empty, then sends a request carrying the filter id at the chosen spinner index. The server's
 * result code decides whether the screen closes: success and repeated application close it,
 * failure keeps it open for another try.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.AgreementActivity;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.auth.ApplyInvestorRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.NiceSpinner;

/*
 * @category 认证领投人
 */

@ContentView(R.layout.activity_applyinvestors)
public class ApplyInvestorsActivity extends BaseActivity implements View.OnClickListener, ApplyInvestorRequest.OnApplyInvestorListener {

    @ViewInject(R.id.tv_agreement)
    private TextView mTvAgreement;

    @ViewInject(R.id.et_apply_investor_name)
    private EditText et_apply_investor_name;

    @ViewInject(R.id.title_text)
    private TextView title_text;

    @ViewInject(R.id.title_left)
    private ImageView title_left;

    @ViewInject(R.id.et_apply_investor_declare)
    private EditText et_apply_investor_declare;

    @ViewInject(R.id.bt_submit)
    private Button bt_submit;

    @ViewInject(R.id.select_class)
    private NiceSpinner mSelectClass;

    @ViewInject(R.id.check_agreement)
    private CheckBox mCheckAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = this.getClass().getName();

        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        title_text.setText(R.string.apply_investor_title);

        // 赋值
        if (WCApplication.gfilterInfo != null) {
            // If the global list is null the spinner gets no data here, and applyInvestor then
            // leaves the request's area unset.
            mSelectClass.attachDataSource(WCApplication.gfilterInfo);
        }
    }

    @OnClick(value = {R.id.title_left, R.id.bt_submit, R.id.tv_agreement})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.tv_agreement:// 点了服务协议
                // Opens the in-app agreement page, passing the page address and the title text as
                // the url and title extras.
                Intent intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("url", "http://www.crowdsite.example/info/ltrxy");
                intent.putExtra("title", "领投人认证协议");
                startActivity(intent);
                break;
            case R.id.bt_submit:// 提交
                // The agreement check comes first, so an unchecked box blocks submission even when
                // both fields are filled.
                if (!mCheckAgreement.isChecked()) {
                    ToastUtils.showShort(ApplyInvestorsActivity.this, R.string.agreement);
                    return;
                }

                applyInvestor();
                break;
            default:
                break;
        }
    }

    /**
     * 申请领投人
     */
    private void applyInvestor() {
        // Empty checks run in screen order, position first and then reason, so only the first
        // missing field gets its toast.
        String applyPosition = et_apply_investor_name.getText().toString();
        if (TextUtils.isEmpty(applyPosition)) {
            ToastUtils.showShort(ApplyInvestorsActivity.this, R.string.please_input_position);
            return;
        }

        String applyReason = et_apply_investor_declare.getText().toString();
        if (TextUtils.isEmpty(applyReason)) {
            ToastUtils.showShort(ApplyInvestorsActivity.this, R.string.please_input_apply_reason);
            return;
        }

        // Progress is shown only after validation passes; both callbacks below hide it.
        showProgress(true);

        ApplyInvestorRequest mApplyInvestorRequest = new ApplyInvestorRequest(this);
        // The selected index is used directly as an index into the same global list that filled
        // the spinner, so the two must stay in the same order.
        int index = mSelectClass.getSelectedIndex();
        if (WCApplication.gfilterInfo != null) {
            mApplyInvestorRequest.reqArea = WCApplication.gfilterInfo.get(index).filterId;
        }
        mApplyInvestorRequest.reqPosition = applyPosition;
        mApplyInvestorRequest.reqReason = applyReason;
        RequestManager.getInstance().sendRequest(mApplyInvestorRequest);
    }

    @Override
    public void onRequestError(RequestBase request) {
        showProgress(false);
        ToastUtils.showShort(ApplyInvestorsActivity.this, R.string.apply_investor_failed);
    }

    @Override
    public void onApplyInvestor(ApplyInvestorRequest request) {
        showProgress(false);
        // Result 0 closes with a success toast, 1 shows the failure toast and keeps the form open,
        // 2 shows the repeat-application toast and closes, and any other code only hides progress.
        int res = request.repResult;
        switch (res) {
            case 0:// 申请成功
                ToastUtils.showShort(ApplyInvestorsActivity.this, R.string.apply_investor_suc);
                finish();
                break;
            case 1:// 申请失败
                ToastUtils.showShort(ApplyInvestorsActivity.this, R.string.apply_investor_failed);
                break;
            case 2:// 重复申请
                ToastUtils.showShort(ApplyInvestorsActivity.this, R.string.re_apply_investor);
                finish();
                break;
            default:
                break;
        }
    }
}
