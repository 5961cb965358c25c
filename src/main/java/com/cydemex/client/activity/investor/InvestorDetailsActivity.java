/*
 * Shows the investor passed under INVESTOR_KEY as a list header (name, position, photo, HTML
 * introduction) above a paged list of that investor's projects. Paging works like the investor
 * list: startIndex is the offset with 20 items per page, refresh resets it to 0, an error restores
 * it, and a fetch replaces or appends. The submit button opens MyProjectActivity for a result with
 * the investor id, and any returned data reloads from offset 0. Tapping a project opens
 * EBCFDetailsActivity.
 */
package com.cydemex.client.activity.investor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.activity.ebcf.EBCFDetailsActivity;
import com.cydemex.client.activity.mine.MyProjectActivity;
import com.cydemex.client.bean.CommonInvesterInfo;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.investor.InvestorBasicProjectListRequest;
import com.cydemex.client.request.investor.InvestorEBCFBaseAdapter;
import com.cydemex.client.view.MsgListView;
import com.cydemex.client.view.RoundImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_investor_details)
public class InvestorDetailsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		InvestorBasicProjectListRequest.StockBasicProjectListRequestListener,
		MsgListView.IXListViewListener {

	/**
	 * Request code that identifies the MyProjectActivity result in onActivityResult.
	 */
	public static final int SUBMIT_PROJECT_CODE = 200;

	/**
	 * Extra key under which InvestorActivity puts the Parcelable CommonInvesterInfo.
	 */
	public static final String INVESTOR_KEY = "investor_key";
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;

	@ViewInject(R.id.title_left)
	private ImageView mLeftBtn;
	@ViewInject(R.id.submit_project)
	private Button mSubmitProject;

	@ViewInject(R.id.investor_project_list)
	private MsgListView mListView;
	private InvestorEBCFBaseAdapter mInvestorEBCFBaseAdapter;
	private CommonInvesterInfo mCommonInvesterInfo;
	/**
	 * Shared with the adapter. A first-page fetch replaces this reference, so the adapter is
	 * re-pointed after each fetch.
	 */
	private List<StockProjectBasicInfo> mStockProjectBasicInfoList = new ArrayList<StockProjectBasicInfo>();

	private int startIndex = 0;

	/**
	 * Last offset confirmed by a successful fetch, restored in onRequestError.
	 */
	private int oldStartIndex = startIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();

		// initView and sendRequest dereference this object, so the extra must be present.
		mCommonInvesterInfo = getIntent().getParcelableExtra(INVESTOR_KEY);
		// initView runs before initData, so the header is added before the adapter is set.
		initView();
		initData();
		sendRequest(startIndex);
	}

	private void initData() {
		mInvestorEBCFBaseAdapter = new InvestorEBCFBaseAdapter(this,
				mStockProjectBasicInfoList);
		mListView.setAdapter(mInvestorEBCFBaseAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
	}

	private void initView() {
		mLeftBtn.setImageResource(R.drawable.search_title_back);
		mLeftBtn.setVisibility(View.VISIBLE);
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.investor);
		View header = getLayoutInflater().inflate(
				R.layout.investor_details_list_header_view, null);

		TextView mName = (TextView) header.findViewById(R.id.name);
		TextView mJob = (TextView) header.findViewById(R.id.job);

		TextView mAreasOfConcern = (TextView) header
				.findViewById(R.id.areas_of_concern);
		TextView mConcernedAreas = (TextView) header
				.findViewById(R.id.concerned_areas);

		WebView mInvestorProfile = (WebView) header
				.findViewById(R.id.investor_profile);
		RoundImageView mPhoto = (RoundImageView) header.findViewById(R.id.photo);

		mName.setText(mCommonInvesterInfo.name);
		// A null name or the literal string "null" is shown as empty text.
		if (mCommonInvesterInfo.name != null
				&& !"null".equals(mCommonInvesterInfo.name)) {
			mName.setText(mCommonInvesterInfo.name);
		} else {
			mName.setText("");
		}
		mJob.setText(mCommonInvesterInfo.position);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_mine_avator_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_mine_avator_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_mine_avator_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();

		ImageLoader.getInstance().displayImage(mCommonInvesterInfo.img, mPhoto,
				options);

		// A null base URL with the text/html type renders the introduction as HTML decoded as
		// utf-8.
		mInvestorProfile.loadDataWithBaseURL(null,
				fmtString(mCommonInvesterInfo.introduction), "text/html",
				"utf-8", null);

		mListView.addHeaderView(header);
		mListView.setHeaderDividersEnabled(false);
	}

	@OnClick({ R.id.title_left, R.id.submit_project })
	private void onclickView(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.submit_project:
			if (mCommonInvesterInfo != null) {
				Intent myProjectIntent = new Intent(
						InvestorDetailsActivity.this, MyProjectActivity.class);
				// The extras carry type_key 1 and the investor id for MyProjectActivity.
				myProjectIntent.putExtra("type_key", 1);
				myProjectIntent.putExtra(MyProjectActivity.INVESTOR_ID_KEY, mCommonInvesterInfo.id);
				startActivityForResult(myProjectIntent, SUBMIT_PROJECT_CODE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when the result carries data and the request code matches,
		// whatever the result code is.
		if (data != null) {
			if (requestCode == SUBMIT_PROJECT_CODE) {
				startIndex = 0;
				sendRequest(startIndex);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String fmtString(String content) {
		try {
			URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return content;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The project is read from the row's tag_second tag rather than from position, so the
		// header row shifting positions by one does not matter. A null tag opens nothing.
		StockProjectBasicInfo project = (StockProjectBasicInfo) view
				.getTag(R.id.tag_second);
		if (project != null) {
			Intent intent = new Intent(this, EBCFDetailsActivity.class);
			// EBCFDetailsActivity receives value_type_key 1 and the project's sprjId.
			intent.putExtra("value_type_key", 1);
			intent.putExtra("project_id_key", project.sprjId);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// The offset is reset before the request, and onRequestError restores the old one if the
		// refresh fails.
		startIndex = 0;
		sendRequest(startIndex);
	}

	@Override
	public void onLoadMore() {
		// startIndex equals the number of projects already loaded, so the next 20 are requested
		// after them.
		sendRequest(startIndex);
	}

	private void sendRequest(int startIndex) {
		InvestorBasicProjectListRequest request = new InvestorBasicProjectListRequest(
				this);
		// Projects are filtered by the shown investor's id, in pages of 20.
		request.reqUid = mCommonInvesterInfo.id;
		request.reqStartIndex = startIndex;
		request.reqPageCount = 20;
		RequestManager.getInstance().sendRequest(request);
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		// Every error stops both spinners and restores the last confirmed offset.
		mListView.stopLoadMore();
		mListView.stopRefresh();
		startIndex = oldStartIndex;
	}
	
	@Override
	public void OnStockBasicProjectListFetched(
			InvestorBasicProjectListRequest request) {
		// A page from offset 0 replaces the list by reference, and later pages are appended.
		// startIndex then becomes the total, for example 20 + 20 = 40.
		if (request.reqStartIndex == 0) {
			mStockProjectBasicInfoList = request.repProjectList;
		} else {
			mStockProjectBasicInfoList.addAll(request.repProjectList);
		}
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mInvestorEBCFBaseAdapter
				.setStockProjectBasicInfoList(mStockProjectBasicInfoList);
		mInvestorEBCFBaseAdapter.notifyDataSetChanged();
		startIndex = mStockProjectBasicInfoList.size();
		oldStartIndex = startIndex;
	}
}
