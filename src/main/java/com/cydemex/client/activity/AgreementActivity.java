/*
 * Shows a web page in a WebView under a plain title bar, taking the page address from the
 * launching Intent's "url" extra and the heading from its "title" extra. The back arrow in the
 * title bar closes the screen. Fields are filled by the view injection in the base class's
 * onCreate, so they can be used only after super.onCreate returns.
 */
package com.cydemex.client.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;

@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends BaseFragmentActivity{

    @ViewInject(R.id.title_center)
    private View mTitleCenter;
    @ViewInject(R.id.title_left)
    private ImageView mLeftTileBtn;
    @ViewInject(R.id.title_text)
    private TextView mTitle;
    @ViewInject(R.id.webview)
    private WebView mWebView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because initView reads the injected view fields.
        initView();
    }

    private void initView() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        mWebView.loadUrl(url);
        
        initTitleView(title);
    }
    
    private void initTitleView(String title){
        // Swaps the centre title area for the back arrow plus a plain text heading.
        mTitleCenter.setVisibility(View.GONE);
        mLeftTileBtn.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mLeftTileBtn.setImageResource(R.drawable.search_title_back);
        mTitle.setText(title);
    }

    /**
     * 返回按钮事件
     */
    @OnClick(R.id.title_left)
    private void viewOnClick(View v){
        // Closes only this screen and returns to the activity that opened it.
        finish();
    }

}
