/*
 * Base for plain activities. onCreate injects annotated views and builds one progress dialog per
 * screen. onResume and onPause report page start and end to MobclickAgent under mPageName. The
 * remaining helpers toggle that dialog or open ShareActivity. Subclasses use these members only
 * after super.onCreate has run.
 */
package com.cydemex.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.cydemex.client.bean.ShareInfo;
import com.cydemex.client.view.WCProgressDialog;

/**
 * 基类Activity
 */
public class BaseActivity extends Activity {

    /** 标识，需要在继承类中赋值，为页面名称，用来统计 */
    protected String mPageName = "";
    /** 传给WCProgressDialog的加载标识 */
    protected boolean isSingleLoading = false;

    protected WCProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        // isSingleLoading is read here, so a subclass must change it before calling super.onCreate
        // for the new value to reach the dialog.
        mProgressDialog = new WCProgressDialog(this, isSingleLoading);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same mPageName, so a subclass should set
        // it before the first onResume.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Any dialog already showing is dismissed first, so true restarts it and false just hides it;
     * nothing happens if the dialog was never created.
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

    public void showProgress(int id, boolean bShow) {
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
     * Uses the dialog built in onCreate, so it may be called only after onCreate.
     */
    public void setCancelable(boolean cancel) {
        mProgressDialog.setCancelable(cancel);
    }

    /**
     * ShareActivity reads the object back from the "shareInfo" extra, and zero transitions leave
     * the slide-in to ShareActivity's own panel animation.
     */
    public void showShareView(ShareInfo shareInfo) {
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("shareInfo", shareInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
