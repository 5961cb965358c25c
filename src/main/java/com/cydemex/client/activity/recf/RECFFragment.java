/*
 * Shows the main reward project list with a looping banner carousel as its list header, fed from
 * local tables rather than directly from network replies. sendRequest asks the server for banners
 * and one page of projects, and the reply handlers only write into BannerTable and
 * RewardProjectTable. RECFContentObserver, registered on both tables' URIs, reacts to reported
 * changes. A banner change reloads bannerInfoList and rebuilds the carousel. A project change
 * swaps a fresh cursor into the adapter and takes its row count as the next page offset.
 * onRequestError restores that offset after a failed page.
 */
package com.cydemex.client.activity.recf;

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
import com.cydemex.client.bean.BannerInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.database.BannerTable;
import com.cydemex.client.database.RewardProjectTable;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.reward.RewardBannerRequest;
import com.cydemex.client.request.reward.RewardProjectListRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目展示主页面
 *
 */
public class RECFFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        RewardBannerRequest.RewardBannerRequestListener,RewardProjectListRequest.RewardProjectListRequestListener,
        MsgListView.IXListViewListener{

    @ViewInject(R.id.recf_object_list)
    private MsgListView mListView;
    private String mTabName;

	private int mTabId;
	private RECFCursorAdapter mRECFAdapter;
	/**
	 * Carousel images, rebuilt by refreshBannerData with one extra image at each end.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Reassigned only by loadData from the banner table; it stays an empty list until then.
	 */
	private List<BannerInfo> bannerInfoList = new ArrayList<BannerInfo>();
    
	private CycleViewPager cycleViewPager;
	BannerTable mBannerTable;
	RewardProjectTable mRewardProjectTable;
	/**
	 * One observer instance serves both table URIs and tells them apart in onChange.
	 */
	public RECFContentObserver mRECFContentObserver = new RECFContentObserver(new Handler());
	
	/**
	 * Next page offset, taken from the cursor row count when the project table changes.
	 */
	private int startIndex = 0;
	private int oldStartIndex = startIndex; //记录上次请求开始索引
	/**
	 * Advert text from the last banner reply, handed to the carousel on its next rebuild.
	 */
	private String mAdvert = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPageName = this.getClass().getName();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTabName = bundle.getString("name");
            mTabId = bundle.getInt("id", 0);
        } else {
            mTabName = "";
            mTabId = 0;
        }
        super.onCreate(savedInstanceState);
        mBannerTable = new BannerTable();
        mRewardProjectTable = new RewardProjectTable();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_recf;
    }

    @Override
    protected void configureView(View rootView) {
        super.configureView(rootView);
        // The observer is registered before the first request is sent, so table changes written by
        // its replies reach onChange.
        getActivity().getApplicationContext().getContentResolver().registerContentObserver(BannerTable.CONTENT_URI, 
        		true, mRECFContentObserver);
        getActivity().getContentResolver().registerContentObserver(RewardProjectTable.CONTENT_URI, true, 
        		mRECFContentObserver);
        
        initialize();
        initData();
        // Both offsets start at 0, so a failed first page rolls back to 0.
        startIndex = 0;
        oldStartIndex = startIndex;
        sendRequest(startIndex);
    }
    private void initData(){
    	// If the view is rebuilt, changeCursor(null) closes the previous cursor before the new
    	// query.
    	if (mRECFAdapter != null) {
    		mRECFAdapter.changeCursor(null);
    	}
    	// The list first shows whatever the project table already holds, before any reply arrives.
    	Cursor cursor = mRewardProjectTable.queryAllProjectInfo();
    	mRECFAdapter = new RECFCursorAdapter(getActivity(), cursor);
    	mListView.setAdapter(mRECFAdapter);
    	mListView.setOnItemClickListener(this);
    	mListView.setXListViewListener(this);
    	mListView.setPullLoadEnable(true);
    }

	private void initialize() {
        View header = getActivity().getLayoutInflater().inflate(R.layout.fragment_recf_viewpager, null);
        mListView.addHeaderView(header);
        cycleViewPager = new CycleViewPager();
        // The carousel fragment goes into the inflated header's container. commitAllowingStateLoss
        // lets the commit run even after state has been saved.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_recf_viewpager_content, cycleViewPager);
        ft.commitAllowingStateLoss();
		// On a first build bannerInfoList is still empty, so the carousel starts with no images
		// until a banner change reaches loadData.
		refreshBannerData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RewardProjectInfo info = (RewardProjectInfo) view.getTag(R.id.tag_second);
        // A tap on a view without a tagged RewardProjectInfo does nothing.
        if (info != null) {
            Intent intent = new Intent(getActivity(), RECFDetailsActivity.class);
            intent.putExtra("project_id_key", info.rprjId);
            startActivity(intent);
        }
	}
	
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(BannerInfo info, int position, View imageView) {
			// A click opens a project only while the carousel is in cycle mode, passing
			// value_type_key 1 and the banner's prjectId.
			if (cycleViewPager.isCycle()) {
				if (info != null) {
			        Intent intent = new Intent(getActivity(), RECFDetailsActivity.class);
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
	        // Opens the details screen with value_type_key 2 and no project id.
	        Intent intent = new Intent(getActivity(), RECFDetailsActivity.class);
	        intent.putExtra("value_type_key", 2);
	        startActivity(intent);
		}

	};

	
	private void loadData(){
		bannerInfoList = mBannerTable.getBannerInfoList(ConstantUtil.RECF_CATALOG_ID);
		Log.d("gang", "loadData bannerInfoList");
		refreshBannerData();
	}

	private void refreshBannerData() {
		// With banners [A,B,C], views becomes [C,A,B,C,A], which is n+2 images. views is emptied
		// when no banner exists.
		views.clear();
		if (bannerInfoList.size() > 0) {
			// 首尾各多加一张，用于循环滑动
			views.add(ViewFactory.getImageView(getActivity(),
					bannerInfoList.get(bannerInfoList.size() - 1).imageUrl));
			for (int i = 0; i < bannerInfoList.size(); i++) {
				views.add(ViewFactory.getImageView(getActivity(),
						bannerInfoList.get(i).imageUrl));
			}
			views.add(ViewFactory.getImageView(getActivity(), bannerInfoList
					.get(0).imageUrl));
		}
		// Cycle and wheel flags are set on every rebuild, including when no banner exists.
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, bannerInfoList, mAdCycleViewListener, mAdvert, mPublicWelfareViewListener);
		cycleViewPager.setWheel(true);
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    private void sendRequest(int start){
    	// Every call, including load-more, requests the banners again along with one page of 20
    	// projects from start.
    	RewardBannerRequest bannerRequest = new RewardBannerRequest(this);
		RequestManager.getInstance().sendRequest(bannerRequest);
		
		RewardProjectListRequest request = new RewardProjectListRequest(this);
		request.reqStartIndex = start;
		request.reqPageCount = 20;
		RequestManager.getInstance().sendRequest(request);

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's cursor is released here as well, through changeCursor(null).
        getActivity().getContentResolver().unregisterContentObserver(mRECFContentObserver);
        if (mRECFAdapter != null) {
            mRECFAdapter.changeCursor(null);
        }
    }
    
    class RECFContentObserver extends ContentObserver {

		public RECFContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			// The banner URI is compared as strings and the project URI with Uri.equals. A null
			// URI or any other URI does nothing.
			if (uri != null) {
				Log.d("gang", "uri : " + uri.toString());
				if (BannerTable.CONTENT_URI.toString().equals(uri.toString())) {
					loadData();
				}else if (RewardProjectTable.CONTENT_URI.equals(uri)) {
					Cursor cursor = mRewardProjectTable.queryAllProjectInfo();
	            	// swapCursor returns the replaced cursor, which is closed. The new cursor's row
	            	// count is taken as the next load offset.
	            	Cursor oldCursor = mRECFAdapter.swapCursor(cursor);
    				if (oldCursor != null) {
						// The offset moves only when a previous cursor existed. With 40 rows in
						// the table, the next load-more asks from 40.
						startIndex = cursor.getCount();
			    		oldStartIndex = startIndex;
    					oldCursor.close();
    				}
	            	// Ends both loading indicators, whichever one started the request.
	            	mListView.stopLoadMore();
	            	mListView.stopRefresh();
            		mRECFAdapter.notifyDataSetChanged();
				}
			}
		}
    }

	@Override
	public void onRefresh() {
		// Refresh restarts at offset 0. oldStartIndex keeps its value, so a failed refresh
		// restores the previous offset.
		startIndex = 0;
        sendRequest(startIndex);
	}

	@Override
	public void onLoadMore() {
		sendRequest(startIndex);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Banner failures are ignored, and the carousel keeps its current data.
		if (request instanceof RewardBannerRequest) {
			
		} else if (request instanceof RewardProjectListRequest) {
			mListView.stopLoadMore();
			mListView.stopRefresh();
			startIndex = oldStartIndex;
		}
		
	}
	
	@Override
	public void onRewardBannerFetched(RewardBannerRequest request) {
		Log.d("gang", "request.repBannerList size : " + request.repBannerList.size());
		// The carousel is not touched here; it changes only when the banner table's change reaches
		// the observer.
		mBannerTable.replaceAllBannerInfo(request.repBannerList);
		mAdvert = request.repAdString;
	}
	
	@Override
	public void onRewardProjectListFetched(RewardProjectListRequest request) {
		Log.d("gang", "request.repProjectList size : " + request.repProjectList.size());
		// The page is stored together with its start offset. The list updates only when the
		// project table change reaches the observer.
		mRewardProjectTable.insertProjectList(request.repProjectList, request.reqStartIndex);
	}
}
