/*
 * Base class for the app's fragments: it inflates the layout the subclass names, injects annotated
 * views, then hands the root to configureView for setup. It creates one non-cancelable progress
 * dialog per fragment in onCreate, and it reports page start and end to the analytics SDK under
 * mPageName on each resume and pause.
 */
package com.cydemex.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.cydemex.client.view.WCProgressDialog;

/**
 * 基类Fragment
 */
public abstract class BaseFragment extends Fragment {

    /** 标识，需要在继承类中赋值，为页面名称，用来统计 */
    protected String mPageName = "";
    /**
     * Set in onAttach and used by subclasses when they need the host activity.
     */
    protected Activity mActivity;
    protected WCProgressDialog mProgressDialog;

    /** 页面布局 */
    public abstract int getLayoutResourceId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so showProgress does nothing if called before that point.
        mProgressDialog = new WCProgressDialog(getActivity(), false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework itself.
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);
        // @ViewInject fields and @OnClick methods are bound before configureView uses them.
        ViewUtils.inject(this, rootView);
        // Runs after injection, so overrides can use the injected fields at once.
        configureView(rootView);
        return rootView;
    }

    /**
     * 初始化界面，子类先调用super
     */
    protected void configureView(View rootView) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired by the same mPageName; subclasses must set it
        // before the first onResume, or the page is reported under "".
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * Dismisses first, then shows again only when bShow is true.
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
}
