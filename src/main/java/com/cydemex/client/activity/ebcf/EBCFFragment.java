/*
 * Shows a cursor-backed project list with a cycling banner header, both read from local database
 * tables. Network responses only write to BannerTable and StockProjectTable. A ContentObserver
 * registered on both content URIs then reloads the banner, or swaps a fresh cursor into the
 * adapter and advances startIndex. Each sendRequest fetches the banner plus one 20-item page from
 * a given offset; refresh restarts at 0 and load-more continues. The observer registration and
 * cursor set up in configureView are undone in onDestroy.
 */
package com.cydemex.client.activity.ebcf;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.activity.recf.RECFDetailsActivity;
import com.cydemex.client.bean.BannerInfo;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.database.BannerTable;
import com.cydemex.client.database.StockProjectTable;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.stock.StockBannerRequest;
import com.cydemex.client.request.stock.StockBasicProjectListRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

/**
 * e路创富
 */
public class EBCFFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		StockBannerRequest.StockBannerRequestListener,
		StockBasicProjectListRequest.StockBasicProjectListRequestListener,
		MsgListView.IXListViewListener {
	private String mTabName;
	private int mTabId;
	@ViewInject(R.id.ebcf_object_list)
	private MsgListView mListView;
	/**
	 * Banner pager, added as a child fragment in initialize; clicks come back through
	 * mAdCycleViewListener and mPublicWelfareViewListener.
	 */
	private CycleViewPager cycleViewPager;
	/**
	 * Banner image views, including one extra copy at each end (built in refreshBannerData).
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<BannerInfo> bannerInfoList = new ArrayList<BannerInfo>();
	BannerTable mBannerTable;
	StockProjectTable mStockProjectBasicTable;
	private EBCFCursorAdapter mEBCFAdapter;
	public EBCFContentObserver mEBCFContentObserver = new EBCFContentObserver(
			new Handler());

	/**
	 * Offset of the next page, set from the cursor's row count when the project table changes.
	 */
	private int startIndex = 0;
	/**
	 * Value restored into startIndex when a page request fails.
	 */
	private int oldStartIndex = startIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPageName = getClass().getName();
		mTabName = getArguments() != null ? getArguments().getString("name")
				: "";
		mTabId = getArguments() != null ? getArguments().getInt("id", 0) : 0;
		super.onCreate(savedInstanceState);
		mBannerTable = new BannerTable();
		mStockProjectBasicTable = new StockProjectTable();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_ebcf;
	}

	@Override
	protected void configureView(View rootView) {
		super.configureView(rootView);
		// Both observers are registered before the first requests are sent, so the table writes
		// those responses cause reach the observer.
		getActivity().getApplicationContext().getContentResolver()
				.registerContentObserver(BannerTable.CONTENT_URI, true,
						mEBCFContentObserver);
		getActivity().getContentResolver().registerContentObserver(
				StockProjectTable.CONTENT_URI, true, mEBCFContentObserver);
		initialize();
		initData();
		startIndex = 0;
		oldStartIndex = startIndex;
		sendRequest(startIndex);
	}

	private void initData() {
		mListView.setXListViewListener(this);
		if (mEBCFAdapter != null) {
			// changeCursor(null) releases the previous adapter's cursor before a new adapter takes
			// its place when the view is rebuilt.
			mEBCFAdapter.changeCursor(null);
		}
		Cursor cursor = mStockProjectBasicTable.queryAllBasicInfo();
		mEBCFAdapter = new EBCFCursorAdapter(getActivity(), cursor);
		mListView.setAdapter(mEBCFAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
	}

	private void initialize() {
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_ebcf_viewpager, null);
		mListView.addHeaderView(header);
		cycleViewPager = new CycleViewPager();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_ebcf_viewpager_content, cycleViewPager);
		ft.commitAllowingStateLoss();
		loadData();
	}

	private void refreshBannerData() {
		if (bannerInfoList.size() > 0) {
			// For banners A, B, C the views become C, A, B, C, A: n+2 entries, with the last
			// banner first and the first banner last. With no banners the previous views are kept.
			views.clear();
			views.add(ViewFactory.getImageView(
					getActivity(),
					bannerInfoList.get(bannerInfoList.size() - 1).imageUrl));
			for (int i = 0; i < bannerInfoList.size(); i++) {
				views.add(ViewFactory.getImageView(getActivity(),
						bannerInfoList.get(i).imageUrl));
			}
			views.add(ViewFactory.getImageView(getActivity(),
					bannerInfoList.get(0).imageUrl));
		}
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, bannerInfoList, mAdCycleViewListener,
				mAdvert, mPublicWelfareViewListener);
		cycleViewPager.setWheel(true);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StockProjectBasicInfo projectInfo = (StockProjectBasicInfo) view
				.getTag(R.id.tag_second);
		if (projectInfo != null) {
			Intent intent = new Intent(getActivity(),
					EBCFDetailsActivity.class);
			intent.putExtra("value_type_key", 1);
			intent.putExtra("project_id_key",
					projectInfo.sprjId);
			startActivity(intent);
		}
	}


	private void loadData() {
		// Banners come from the local table for the EBCF catalog; this runs at setup and again
		// whenever the banner table changes.
		bannerInfoList = mBannerTable
				.getBannerInfoList(ConstantUtil.EBCF_CATALOG_ID);
		Log.d("gang", "loadData bannerInfoList");
		refreshBannerData();
	}
	
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(BannerInfo info, int position,
				View imageView) {
			// Clicks open project details only while the pager is in cycle mode, and only for a
			// non-null banner.
			if (cycleViewPager.isCycle()) {
				if (info != null) {
					Intent intent = new Intent(getActivity(), EBCFDetailsActivity.class);
					intent.putExtra("value_type_key", 1);
					intent.putExtra("project_id_key", info.prjectId);
					startActivity(intent);
				}
			}
		}

	};
	private CycleViewPager.PublicWelfareViewListener mPublicWelfareViewListener = new CycleViewPager.PublicWelfareViewListener() {

		@Override
		public void onClick(View imageView) {
			Intent intent = new Intent(getActivity(), RECFDetailsActivity.class);
			intent.putExtra("value_type_key", 2);
			startActivity(intent);
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		
	}

	/**
	 * The banner is requested again with every page request, including load-more.
	 */
	private void sendRequest(int startIndex) {
		StockBannerRequest r = new StockBannerRequest(this);
		RequestManager.getInstance().sendRequest(r);
		StockBasicProjectListRequest r2 = new StockBasicProjectListRequest(this);
		r2.reqStartIndex = startIndex;
		r2.reqPageCount = 20;
		RequestManager.getInstance().sendRequest(r2);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getContentResolver().unregisterContentObserver(
				mEBCFContentObserver);
		if (mEBCFAdapter != null) {
			mEBCFAdapter.changeCursor(null);
		}
	}

	@Override
	public void onRefresh() {
		// Restarts at 0, so the project list request is sent with reqStartIndex 0.
		startIndex = 0;
		sendRequest(startIndex);

	}

	@Override
	public void onLoadMore() {
		sendRequest(startIndex);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// A failed banner request changes nothing; a failed page stops both list animations and
		// restores the last offset.
		if (request instanceof StockBannerRequest) {

		} else if (request instanceof StockBasicProjectListRequest) {
			mListView.stopLoadMore();
			mListView.stopRefresh();
			startIndex = oldStartIndex;
		}
	}
	private String mAdvert = "";
	@Override
	public void OnStockBannerFetched(StockBannerRequest request) {
		Log.d("gang", "request.repBannerList size : "
				+ request.repBannerList.size());
		// Writing the banner table fires the observer, which reloads banners. mAdvert is passed to
		// the pager on the next refreshBannerData.
		mBannerTable.replaceAllBannerInfo(request.repBannerList);
		mAdvert = request.repAdString;
	}

	@Override
	public void OnStockBasicProjectListFetched(
			StockBasicProjectListRequest request) {
		Log.d("gang", "request.repProjectList size : "
				+ request.repProjectList.size());
		// The page is stored with its start offset; the list itself updates only through the
		// observer's cursor swap.
		mStockProjectBasicTable.insertProjectList(request.repProjectList,
				request.reqStartIndex);
	}

	class EBCFContentObserver extends ContentObserver {

		public EBCFContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			if (uri != null) {
				Log.d("gang", "uri : "+uri.toString());
				// The banner URI is compared as a string and the project URI with Uri.equals; any
				// other non-null URI is ignored.
				if (BannerTable.CONTENT_URI.toString().equals(uri.toString())) {
					loadData();
				} else if (StockProjectTable.CONTENT_URI.equals(uri)) {
					Cursor cursor = mStockProjectBasicTable.queryAllBasicInfo();
					// swapCursor hands back the previous cursor without closing it, so it is
					// closed here.
					Cursor oldCursor = mEBCFAdapter.swapCursor(cursor);
					// startIndex advances only when a previous cursor was replaced. It becomes the
					// new cursor's row count, e.g. 40 rows make the next load-more start at 40.
					if (oldCursor != null) {
						startIndex = cursor.getCount();
						oldStartIndex = startIndex;
						oldCursor.close();
					}
					mListView.stopLoadMore();
					mListView.stopRefresh();
					mEBCFAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
