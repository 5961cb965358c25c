/*
 * Shows a bottom panel of share buttons that slides in over the current screen and sends the
 * ShareInfo from the "shareInfo" extra to QQ Zone, WeChat or Weibo through AccountManageHelper.
 * The two WeChat buttons differ only in a flag passed to shareToWeiXin. While the panel is up, a
 * background thread loads the thumbnail into mThumb for WeChat. Results come back three ways:
 * Weibo through onNewIntent and onResponse, QQ through onActivityResult and the IUiListener
 * callbacks, and WeChat through the listener registered with WXEntryActivity in onCreate and
 * removed in onDestroy. The overridden finish plays a slide-out first, while result callbacks call
 * super.finish to close at once.
 */
package com.cydemex.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cydemex.client.R;
import com.cydemex.client.bean.ShareInfo;
import com.cydemex.client.utils.AccountManageHelper;
import com.cydemex.client.utils.ImageUtils;
import com.cydemex.client.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 分享界面
 * 
 */
@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity implements View.OnClickListener,
        IWeiboHandler.Response, IUiListener, WXEntryActivity.OnShareSuccessfulListener {
    @ViewInject(R.id.view_share_root)
    private View mRootView;
    @ViewInject(R.id.ll_share_view)
    private View mLlShareView;
    @ViewInject(R.id.tv_share_qq)
    private TextView mTvShareQQ;
    @ViewInject(R.id.tv_share_wx)
    private TextView mTvShareWX;
    @ViewInject(R.id.tv_share_wx1)
    private TextView mTvShareWX1;
    @ViewInject(R.id.tv_share_wb)
    private TextView mTvShareWB;
    private Handler mhandler = new Handler();
    private ShareInfo shareInfo;
    /**
     * Written by the loader thread started in onCreate and read by the WeChat buttons; it stays
     * null until that load has returned.
     */
    private Bitmap mThumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names this page for the MobclickAgent tracking in BaseActivity, set before onResume
        // reports it.
        mPageName = this.getClass().getName();
        // Tapping the area outside the panel closes the screen through the animated finish.
        mRootView.setOnClickListener(this);
        mTvShareQQ.setOnClickListener(this);
        mTvShareWX.setOnClickListener(this);
        mTvShareWX1.setOnClickListener(this);
        mTvShareWB.setOnClickListener(this);
        shareInfo = (ShareInfo) getIntent().getExtras().get("shareInfo");
        // The image is loaded on a separate thread so onCreate does not wait for it.
        if (shareInfo != null && shareInfo.imgUrl != null) {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    mThumb = ImageUtils.getBitmap(shareInfo.imgUrl);
                }
            }).start();
        }
        // 注册SHARE成功后的回调事件
        WXEntryActivity.addShareSuccessfulListener(this);
        showView();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Decodes the Weibo result delivered in the new intent and reports it to onResponse,
        // because this activity is passed as the handler.
        AccountManageHelper.getInstance().getWeiBoApi()
                .handleWeiboResponse(intent, this); // 当Activity已经存在时，当有新的intent传入时，会回调这个函数。
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the returned result to the Tencent SDK, which reports it to this activity's
        // onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_share_root:
            finish();
            break;
        case R.id.tv_share_qq:
            // A missing link is replaced by a fixed default address. The change is stored in
            // shareInfo, so a later WeChat tap sends that default too.
            if (shareInfo.desUrl == null) {
                shareInfo.desUrl = "http://www.sample-host.example/info/share";
            }
            // Holds at most one image address, and is empty when the share has no image.
            ArrayList<String> strings = new ArrayList<String>();
            if (shareInfo.imgUrl != null) {
                strings.add(shareInfo.imgUrl);
            }
            Bundle params = AccountManageHelper.creatQQShareBundle(
                    shareInfo.title, shareInfo.content, shareInfo.desUrl,
                    strings);
            AccountManageHelper.getInstance().shareToQzone(this, params, this);
            break;
        case R.id.tv_share_wx:
            // The cropped image replaces mThumb, so later taps reuse the cropped result.
            mThumb = ImageUtils.ImageCrop(mThumb, 120);
            // The false here versus true for the other WeChat button is the only difference
            // between the two.
            AccountManageHelper.getInstance().shareToWeiXin(shareInfo.desUrl,
                    shareInfo.title, shareInfo.content, false, mThumb);

            break;
        case R.id.tv_share_wx1:
            mThumb = ImageUtils.ImageCrop(mThumb, 120);
            AccountManageHelper.getInstance().shareToWeiXin(shareInfo.desUrl,
                    shareInfo.title, shareInfo.content, true, mThumb);
            break;
        case R.id.tv_share_wb:

            if (shareInfo.desUrl == null) {
                shareInfo.desUrl = "http://www.sample-host.example/info/share";
            }
            AccountManageHelper.getInstance().shareWebPageToWeiBo(this,
                    shareInfo.desUrl, shareInfo.title, shareInfo.content,
                    shareInfo.imgUrl);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void finish() {
        // The real close is deferred to the end of the slide-out animation in hideView.
        hideView();
    }
    
    private void showView() {
        // The 50 ms delay lets the panel be laid out, so getHeight gives its real height. The
        // panel then moves from one panel height below its place up to rest over 400 ms.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mLlShareView.setVisibility(View.VISIBLE);
                Animation showAnim = new TranslateAnimation(0, 0,
                        mLlShareView.getHeight(), 0);
                showAnim.setDuration(400);
                mLlShareView.startAnimation(showAnim);
            }
        }.sendEmptyMessageDelayed(0, 50);
    }
    
    private void hideView() {
        // Moves the panel down by its own height over 300 ms, the reverse of the slide-in.
        Animation hideAnim = new TranslateAnimation(0, 0, 0,
                mLlShareView.getHeight());
        hideAnim.setDuration(300);
        mLlShareView.startAnimation(hideAnim);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mLlShareView.setVisibility(View.INVISIBLE);
                // Calling the superclass finish skips the override, which would otherwise start
                // the animation again instead of closing.
                ShareActivity.super.finish();
                // Zero transitions stop a window animation from playing after the panel has
                // already slid away.
                ShareActivity.this.overridePendingTransition(0, 0);
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so WXEntryActivity stops calling back into this
        // activity once it is destroyed.
        WXEntryActivity.removeShareSuccessfulListener(this);
        super.onDestroy();
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        int result;
        
        // Maps the Weibo code to a message: 0 success, 1 cancelled, 2 denied, anything else
        // unknown. For example, errCode 2 shows errcode_deny, and then the screen closes without
        // the slide-out.
        switch (baseResp.errCode) {
        case 0:
            result = R.string.errcode_success;
            break;
        case 1:
            result = R.string.errcode_cancel;
            break;
        case 2:
            result = R.string.errcode_deny;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }
        
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        super.finish();
    }
    
    @Override
    public void onCancel() {
    }
    
    @Override
    public void onComplete(Object arg0) {
        // A "ret" of 0 counts as success; optInt also returns 0 when "ret" is absent. Any other
        // value shows the raw JSON and leaves the panel open.
        if (((JSONObject) arg0).optInt("ret") == 0) {
            Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG)
                    .show();
            super.finish();
        } else
            Toast.makeText(this, arg0.toString(), Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onError(UiError arg0) {
        // Shows the QQ error text and keeps the panel open.
        Toast.makeText(this, arg0.errorMessage, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void OnShareSuccessful() {
        // A WeChat success closes the screen at once, without the slide-out.
        super.finish();
    }
}
