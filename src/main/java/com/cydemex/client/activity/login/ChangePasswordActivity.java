/*
 * Lets a signed-in user change the login password. startChange checks the three fields in a fixed
 * order and shows a toast for the first rule that fails. Only when every check passes does it hash
 * the old and new passwords with MD5Utils and send a ChangePasswordRequest through RequestManager.
 * The reply arrives in onPasswordChanged, which leaves the screen on result 0, while
 * onRequestError reports failures of that request.
 */
package com.cydemex.client.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.ChangePasswordRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.MD5Utils;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity implements ChangePasswordRequest.ChangePasswordRequestListener {


    @ViewInject(R.id.title_left)
    private ImageView mLeftTileBtn;

    @ViewInject(R.id.title_text)
    private TextView mTitle;

    @ViewInject(R.id.title_center)
    private View mTitleCenter;


    /**
     * Holds the new password; its text must match mEtRePassword exactly before anything is sent.
     */
    @ViewInject(R.id.et_new_password)
    private EditText mEtPassword;

    @ViewInject(R.id.et_old_password)
    private EditText mEtOldPassword;


    @ViewInject(R.id.et_re_new_password)
    private EditText mEtRePassword;

    @ViewInject(R.id.btn_change_password)
    private Button mBtnChangePassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = getClass().getName();
        initView();
    }

    private void initView() {
        initTitleView();
    }

    private void initTitleView() {
        mTitleCenter.setVisibility(View.GONE);
        mLeftTileBtn.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mLeftTileBtn.setImageResource(R.drawable.search_title_back);
        mTitle.setText(R.string.change_password);
    }

    @OnClick({R.id.title_left,R.id.btn_change_password})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.btn_change_password:
                startChange();
                break;

            default:
                break;
        }
    }


    private void startChange() {
        String oldPassword = mEtOldPassword.getText().toString();
        String password = mEtPassword.getText().toString();
        String repassword = mEtRePassword.getText().toString();
        // Checks run in order and stop at the first failure: old password empty, new password
        // empty, new password shorter than 6 characters, new password accepted by
        // ConstantUtil.isNumeric, then new password differing from the repeat field. For example
        // "abc12" stops at the length check, while "abc123" typed twice passes every rule.
        if(TextUtils.isEmpty(oldPassword)){
            ToastUtils.showShort(this,R.string.empty_old_pass);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, R.string.password_alert);
        } else if (password.length()<6) {
            ToastUtils.showShort(this, R.string.password_six_alert);
        } else if (ConstantUtil.isNumeric(password)) {
            ToastUtils.showShort(this, R.string.password_num_alert);
        } else if (!password.equals(repassword)) {
            ToastUtils.showShort(this, R.string.inconsistent_password);
        } else {
            // Both passwords are put on the request only as MD5Utils.stringMD5 output, never as
            // the typed text.
            String oldPasswordMD5 = MD5Utils.stringMD5(oldPassword);
            String passwordMD5 = MD5Utils.stringMD5(password);
            // No progress indicator is shown, so the button stays usable while the request is in
            // flight.
            ChangePasswordRequest mChangePasswordRequest = new ChangePasswordRequest(this);
            mChangePasswordRequest.reqOldPass = oldPasswordMD5;
            mChangePasswordRequest.reqNewPass = passwordMD5;
            RequestManager.getInstance().sendRequest(mChangePasswordRequest);
        }
    }



    @Override
    public void onPasswordChanged(ChangePasswordRequest request) {
        // Any non-zero result shows the same error toast and keeps the user on the screen.
        if (request.repResult == 0) {
            onBackPressed();
            ToastUtils.showShort(this, R.string.pas_change_suc);
        } else  {
            ToastUtils.showShort(this, R.string.pass_err);
        }
    }


    @Override
    public void onRequestError(RequestBase request) {
        // Errors from other request types are ignored here.
        if (request instanceof ChangePasswordRequest) {
            ToastUtils.showShort(this, R.string.change_filed);
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
