/*
 * Lists credit projects under a cycling banner, caching both in local tables. Network replies are
 * only written to BannerTable and CreditProjectTable. LBCFContentObserver watches those tables'
 * URIs and redraws: it reloads the banner pager on banner changes and swaps a fresh cursor into
 * the list adapter on project changes. configureView registers the observer before the first
 * request, and startIndex and oldStartIndex are shared between the observer, the pull callbacks
 * and the error callback. onDestroy unregisters the observer and closes the adapter's cursor.
 */
package com.cydemex.client.activity.lbcf;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.bean.BannerInfo;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.database.BannerTable;
import com.cydemex.client.database.CreditProjectTable;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.credit.CreditBannerRequest;
import com.cydemex.client.request.credit.CreditProjectListRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

public class LBCFFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		CreditBannerRequest.CreditBannerRequestListener, CreditProjectListRequest.CreditProjectListRequestListener, MsgListView.IXListViewListener {

	private String mTabName;
	private int mTabId;
	@ViewInject(R.id.lbcf_object_list)
	private MsgListView mListView;
	/**
	 * A child fragment placed into the list header by initialize.
	 */
	private CycleViewPager cycleViewPager;
	/**
	 * Banner images with a copy of the last banner in front and a copy of the first at the end.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<BannerInfo> bannerInfoList = new ArrayList<BannerInfo>();
	private LBCFCursorAdapter mLBCFAdapter;
	/**
	 * onChange is delivered through this Handler, so it runs on the thread that constructed the
	 * fragment.
	 */
	public LBCFContentObserver mLBCFContentObserver = new LBCFContentObserver(
			new Handler());
	BannerTable mBannerTable;
	CreditProjectTable mCreditProjectTable;
	private int startIndex = 0;
	private int oldStartIndex = startIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPageName = this.getClass().getName();
		Bundle bundle = getArguments();
		mTabName = bundle != null ? bundle.getString("name") : "";
		mTabId = bundle != null ? bundle.getInt("id", 0) : 0;
		super.onCreate(savedInstanceState);
		mBannerTable = new BannerTable();
		mCreditProjectTable = new CreditProjectTable();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_lbcf;
	}

	@Override
	protected void configureView(View view) {
		super.configureView(view);
		// Registered with descendant notification on, but onChange acts only when the reported URI
		// equals one of the two table URIs.
		getActivity()
				.getApplicationContext()
				.getContentResolver()
				.registerContentObserver(BannerTable.CONTENT_URI, true,
						mLBCFContentObserver);
		getActivity().getContentResolver().registerContentObserver(
				CreditProjectTable.CONTENT_URI, true, mLBCFContentObserver);
		initialize();
		initData();
		// Paging and its rollback point both restart at 0 before the first request.
		startIndex = 0;
		oldStartIndex = startIndex;
		sendRequest(startIndex);

	}

	private void initData() {
		if (mLBCFAdapter != null) {
			// CursorAdapter.changeCursor(null) closes the old cursor before a new adapter replaces
			// it.
			mLBCFAdapter.changeCursor(null);
		}
		// The list starts from rows already stored, so cached projects show before any network
		// reply arrives.
		Cursor cursor = mCreditProjectTable.queryAllProjectInfo();
		mLBCFAdapter = new LBCFCursorAdapter(getActivity(), cursor);
		mListView.setPullLoadEnable(true);
		mListView.setAdapter(mLBCFAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
	}

	private void initialize() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View mHeaderView = inflater.inflate(R.layout.fragment_lbcf_viewpager,
				null);
		mListView.addHeaderView(mHeaderView);
		cycleViewPager = new CycleViewPager();
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_lbcf_viewpager_content,
				cycleViewPager);
		// commitAllowingStateLoss lets the header fragment be added even if the host's state has
		// already been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private String mAdvert = "";

	/**
	 * For banners A, B and C the views become C, A, B, C, A, five in all, so the pager can wrap at
	 * both ends. With no banners the views are left unchanged while an empty banner list is passed
	 * in.
	 */
	private void refreshBannerData() {
		if (bannerInfoList.size() > 0) {
			views.clear();
			views.add(ViewFactory.getImageView(getActivity(),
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
		cycleViewPager.setTime(2000);
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(BannerInfo bannerInfo, int postion, View imageView) {
			// Clicks act only while cycling is on, which refreshBannerData switches on.
			if (cycleViewPager.isCycle()) {
				if (bannerInfo != null) {
					Intent intent = new Intent(getActivity(),
							LBCFDetailsActivity.class);
					// Banner clicks add value_type_key 1. List-row clicks send only the project
					// id.
					intent.putExtra(
							"value_type_key", 1);
					intent.putExtra(
							"project_id_key",
							bannerInfo.prjectId);
					startActivity(intent);

				}
			}
		}
	};

	private CycleViewPager.PublicWelfareViewListener mPublicWelfareViewListener = new CycleViewPager.PublicWelfareViewListener() {

		@Override
		public void onClick(View publicWelfareContentView) {
			ToastUtils.showShort(getActivity(), R.string.public_welfare);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CreditProjectInfo projectInfo = (CreditProjectInfo) view.getTag(R.id.tag_second);
		if(projectInfo != null){
			Intent intent = new Intent(getActivity(), LBCFDetailsActivity.class);
			intent.putExtra("project_id_key", projectInfo.cprjId);
			startActivity(intent);
		}
	}

	class LBCFContentObserver extends ContentObserver {
		public LBCFContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			if (uri != null) {
				Log.d("LBCFFragment", "uri : " + uri.toString());
				// The banner URI is compared as a string and the project URI with Uri.equals. Both
				// need an exact match.
				if (BannerTable.CONTENT_URI.toString().equals(uri.toString())) {
					loadData();
				} else if (CreditProjectTable.CONTENT_URI.equals(uri)) {
					
					Cursor cursor = mCreditProjectTable.queryAllProjectInfo();
					// swapCursor hands back the previous cursor without closing it, so it is
					// closed here; the next offset is the new cursor's count.
					Cursor oldCursor = mLBCFAdapter.swapCursor(cursor);
					// Offsets move only when a previous cursor was replaced. For example, a table
					// now holding 40 rows makes the next load-more ask from 40.
					if(oldCursor != null){
						startIndex = cursor.getCount();
						oldStartIndex = startIndex;
						oldCursor.close();
					}
					// Both indicators are stopped, since either a refresh or a load-more may be
					// waiting on this change.
					mListView.stopLoadMore();
					mListView.stopRefresh();
					mLBCFAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void loadData() {
		// Banners are read back from the table for the catalog id rather than taken from the
		// network reply.
		bannerInfoList = mBannerTable.getBannerInfoList(ConstantUtil.LBCF_CATALOG_ID);
		Log.d("LBCFFragment", "loadData bannerInfoList");
		refreshBannerData();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Every call, load-more included, also re-requests the banners. The project request carries no
	 * sort settings.
	 */
	private void sendRequest(int startIndex){
		CreditBannerRequest bannerRequest = new CreditBannerRequest(this);
		RequestManager.getInstance().sendRequest(bannerRequest);

		CreditProjectListRequest projectRequest = new CreditProjectListRequest(this);
		projectRequest.reqStartIndex = startIndex;
		projectRequest.reqPageCount = 20;
		RequestManager.getInstance().sendRequest(projectRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getContentResolver().unregisterContentObserver(
				mLBCFContentObserver);
		if (mLBCFAdapter != null) {
			mLBCFAdapter.changeCursor(null);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always asks from offset 0.
		startIndex = 0;
		sendRequest(startIndex);
	}

	@Override
	public void onLoadMore() {
		sendRequest(startIndex);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Banner failures are ignored; the pager keeps what the table last held.
		if(request instanceof CreditBannerRequest){
		}else if(request instanceof CreditProjectListRequest){
			mListView.stopLoadMore();
			mListView.stopRefresh();
			// Rolls back to the offset last confirmed by the observer, so the next load-more
			// retries the same page.
			startIndex = oldStartIndex;
		}
	}

	@Override
	public void onCreditBannerFetched(CreditBannerRequest request) {
		Log.d("LBCFFragment", "request.repBannerList size : " + request.repBannerList.size());
		// Writing the table is what triggers the observer to reload the pager. mAdvert is also
		// read there.
		mBannerTable.replaceAllBannerInfo(request.repBannerList);
		mAdvert = request.repAdString;
	}

	@Override
	public void onCreditProjectListFetched(CreditProjectListRequest request) {
		Log.d("LBCFFragment", "request.repProjectList size : " + request.repProjectList.size());
		// The reply is only stored, with its request offset. The list changes on screen only when
		// the observer reacts to the table update.
		mCreditProjectTable.insertProjectList(request.repProjectList, request.reqStartIndex);
	}
}
