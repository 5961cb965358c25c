/*
 * Shows a list of areas sorted by pinyin, with a side index bar and a floating letter overlay, and
 * returns the tapped AreaInfo to the caller with result code 1002. onCreate runs initView, which
 * sets up the title bar and adds the overlay window, then creates an empty list that initData
 * binds to CityAdapter and the index bar before it sends an AreaRequest. The response arrives in
 * onArea, which replaces the list, sorts it and pushes it to the adapter. onDestroy removes the
 * overlay window that initView added.
 */
package com.cydemex.client.activity.city;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.activity.main.FilterActivity;
import com.cydemex.client.bean.AreaInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.init.AreaRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表界面
 */
@ContentView(R.layout.activity_city)
public class CityActivity extends BaseActivity implements  AdapterView.OnItemClickListener,AreaRequest.OnAreaListener
{
    public static final String SELECT_FRIEND_LIST_RESULT = "friend_result";

    /**
     * Rows map to this list by index, so onItemClick relies on it having the same order the
     * adapter shows; onArea replaces it, and updateData sorts it in place.
     */
    List<AreaInfo> mAreaInfoList;

    /*
     * 右侧侧边栏
     */
    @ViewInject(R.id.sideBar)
    private ExpandListSideBar indexBar;

    /*
     * 中间提示，显示字母
     */
    private TextView mDialogText;
    /**
     * Kept as a field so onDestroy can remove the overlay that initView added through it.
     */
    private WindowManager mWindowManager;

    private ListView mContentList;
    private CityAdapter mAdapter;

    @ViewInject(R.id.title_left)
    private ImageView mLeftTileBtn;
    @ViewInject(R.id.title_center)
    private View mCenterLayout;
    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;
    @ViewInject(R.id.title_right)
    private ImageView mRightTileBtn;

    @ViewInject(R.id.lbcf_btn)
    private Button mLBCFbtn;
    @ViewInject(R.id.ebcf_btn)
    private Button mEBCFbtn;
    @ViewInject(R.id.recf_btn)
    private Button mRECFbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPageName = this.getClass().getName();


        initView();
        // initData passes this list to CityAdapter, so it has to exist before initData runs.
        mAreaInfoList = new ArrayList<>();
        initData();
    }

    @Override
    protected void onDestroy()
    {
        // The overlay was added straight to the window manager, not to the activity layout, so the
        // activity does not remove it by itself.
        super.onDestroy();
        // 将该字母提示框移除
        mWindowManager.removeView(mDialogText);
    }

	public void initView()
    {

        mLeftTileBtn.setImageResource(R.drawable.search_title_back);
        mLeftTileBtn.setVisibility(View.VISIBLE);
        mRightTileBtn.setVisibility(View.GONE);
        mCenterLayout.setVisibility(View.GONE);
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterTextView.setText(R.string.choose_city);

		// Inflated with no parent because it becomes its own window below; it starts invisible and
		// is handed to indexBar.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.letterindex_list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		    // The overlay is not focusable and not touchable, so key focus and touches still reach
		    // the list and side bar under it.
		    WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,
		    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
		    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
		    PixelFormat.TRANSLUCENT );

		    mWindowManager.addView(mDialogText, mLayoutParams);

		    indexBar.setTextView(mDialogText);
	}

	@OnClick(R.id.title_left)
	private void viewOnClick(View view) {
		switch (view.getId()) {
			case R.id.title_left:
				onBackPressed();
				break;
		}
	}

	public void initData()
    {
		mContentList = (ListView) findViewById(R.id.lv_content);
		mAdapter = new CityAdapter(this, mAreaInfoList);
		mContentList.setAdapter(mAdapter);
		indexBar.setListView(mContentList,mAdapter);
		mContentList.setOnItemClickListener(this);


        // This activity is passed as the listener, so the result comes back through onArea.
        AreaRequest mAreaRequest = new AreaRequest(this);
        RequestManager.getInstance().sendRequest(mAreaRequest);
    }

    private void updateData() {

        // Sorting happens before the adapter update so that row positions match the indices
        // onItemClick reads from mAreaInfoList.
        Collections.sort(mAreaInfoList, new PinyinComparator());

        mAdapter.updateListView(mAreaInfoList);
    }

    @Override
    public void onRequestError(RequestBase request) {

    }

    @Override
    public void onArea(AreaRequest request) {
	    // A null response leaves the current list in place, which is empty until a response
	    // arrives.
	    if(request.repGAreaInfo!=null) {
		    mAreaInfoList = request.repGAreaInfo;
		    updateData();
	    }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    if(mAdapter==null || mAreaInfoList ==null)
	    {
		    return;
	    }
	    // The row position is used directly as an index, which holds only while the adapter shows
	    // this same sorted list.
	    AreaInfo mAreaInfo = mAreaInfoList.get(position);
	    if(mAreaInfo!=null)
	    {

		    // This intent is never started; setResult only uses it to carry the AreaInfo back
		    // under "city_key", so AreaInfo must be Serializable or Parcelable.
		    Intent mIntent = new Intent(this,FilterActivity.class);
		    mIntent.putExtra("city_key",mAreaInfo);
		    setResult(1002,mIntent);
		    this.finish();
	    }
    }
}
