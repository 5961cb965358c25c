/*
 * Lets the user enter a new nickname and save it from the title bar. Save rejects empty input and
 * input longer than 110 characters with a toast, then disables itself and sends a change-nickname
 * request. Success returns result code 110 to the caller and finishes; an error re-enables save
 * and shows a failure toast.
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
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.ChangeNicknameRequest;
import com.cydemex.client.utils.ToastUtils;

@ContentView(R.layout.activity_change_nick_name)
public class ChangeNickNameActivity extends BaseActivity implements ChangeNicknameRequest.ChangeNicknameListener {

    /*Head element start*/
    @ViewInject(R.id.title_center)
    private View mCenterLayout;

    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;

    @ViewInject(R.id.title_right_tv)
    private TextView mTitleRightTv;

    @ViewInject(R.id.title_left)
    private ImageView mTitleLeftBtn;
    /*Head element end*/

    @ViewInject(R.id.nick_name)
    private EditText mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageName = this.getClass().getName();
        initView();
    }

    /**
     * Reuses the shared title bar layout: back icon shown, text title in place of the center
     * layout, and the right text turned into a save button.
     */
    private void initView() {
        mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
        mTitleLeftBtn.setVisibility(View.VISIBLE);
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterLayout.setVisibility(View.GONE);
        mCenterTextView.setText(R.string.nick_name_change);

        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setText(R.string.nick_name_save);
    }

    @OnClick(value = {R.id.title_left, R.id.title_right_tv})
    private void viewOnclick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.title_right_tv:
                String nickName = mNickName.getText().toString();
                // The raw text is checked without trimming, so a name of only spaces passes and is
                // sent as entered.
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.showShort(this, R.string.nick_name_alert);
                    return;
                }

                // Names up to 110 characters pass; 111 or more are rejected before any request is
                // made.
                if (nickName.length() > 110) {
                    ToastUtils.showShort(this, R.string.phone_number_num_alert);
                    return;
                }

                // Save stays disabled until one of the two callbacks runs, so repeated taps cannot
                // queue more requests.
                mTitleRightTv.setEnabled(false);
                ChangeNicknameRequest mChangeNicknameRequest = new ChangeNicknameRequest(this);
                mChangeNicknameRequest.reqNickName = nickName;
                RequestManager.getInstance().sendRequest(mChangeNicknameRequest);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        mTitleRightTv.setEnabled(true);
        ToastUtils.showShort(this, R.string.change_nick_name_failed);
    }

    /**
     * No toast on success; the caller learns of the change only through the result code set below.
     */
    @Override
    public void onChangeNickname(ChangeNicknameRequest request) {
        mTitleRightTv.setEnabled(true);
        // Result code 110, with an empty intent carrying no new name, so the caller has to reload
        // the nickname itself.
        setResult(110, new Intent());
        finish();
    }
}
