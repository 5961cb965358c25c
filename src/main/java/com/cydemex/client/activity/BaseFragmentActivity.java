/*
 * Gives FragmentActivity screens the same base behaviour as BaseActivity: view injection and one
 * progress dialog created in onCreate, MobclickAgent page tracking in onResume and onPause keyed
 * by mPageName, and a helper that opens ShareActivity. Unlike BaseActivity, the dialog is always
 * built with the loading flag set to false.
 */
package com.cydemex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.cydemex.client.bean.ShareInfo;
import com.cydemex.client.view.WCProgressDialog;

/**
 * 基类FragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {
    /** 标识，需要在继承类中赋值，用来统计 */
    protected String mPageName = "";
    protected WCProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        ViewUtils.inject(this);

        mProgressDialog = new WCProgressDialog(this, false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Relies on the dialog created in onCreate, so call it only after onCreate.
     */
    public void setCancelable(boolean cancel) {
        mProgressDialog.setCancelable(cancel);
    }

    /**
     * Dismissing first means true restarts a visible dialog and false leaves it hidden; a null
     * dialog is ignored.
     */
    public void showProgress(boolean bShow) {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (bShow) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * The object travels as the "shareInfo" extra that ShareActivity reads, and the zero
     * transition leaves all animation to that screen.
     */
    public void showShareView(ShareInfo shareInfo) {
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("shareInfo", shareInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses should set mPageName before this runs, so page start and end are reported
        // under the same name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
}
