/*
 * Shows a paged list of reward projects fetched from the server, ordered by one of three sort
 * headers and narrowed by an industry spinner. Every change of sort, filter or page goes through
 * sendRequest, which builds a request from the shared fields startIndex, sortType, order and
 * mCatalog1 and stores it in mLastRequest. onRewardProjectListFetched drops any reply that is not
 * the latest request. For offset 0 it replaces the list, otherwise it appends, and it moves
 * startIndex to the list size for the next pull-up load. onRequestError restores the offset so a
 * failed page can be asked for again.
 */
package com.cydemex.client.activity.recf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.bean.FilterInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.reward.RewardProjectListRequest;
import com.cydemex.client.view.MsgListView;
import com.cydemex.client.view.NiceSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目筛选管理
 */
public class RECFFilterFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,
					AdapterView.OnItemSelectedListener,RewardProjectListRequest.RewardProjectListRequestListener,
					MsgListView.IXListViewListener{

	@ViewInject(R.id.recf_object_filter_list)
    private MsgListView mListView;
	@ViewInject(R.id.limit_layout)
	private View mLimitLayout;
	@ViewInject(R.id.progress_layout)
	private View mProgressLayout;
	@ViewInject(R.id.release_time_layout)
	private View mReleaseTimeLayout;
	@ViewInject(R.id.limit)
	private TextView mLimitTV;
	@ViewInject(R.id.progress)
	private TextView mProgressTV;
	@ViewInject(R.id.release_time)
	private TextView mReleaseTimeTV;
	
	@ViewInject(R.id.limit_arrow)
	private ImageView mLimitArrow;
	@ViewInject(R.id.progress_arrow)
	private ImageView mProgressArrow;
	@ViewInject(R.id.release_time_arrow)
	private ImageView mReleaseTimeArrow;
	
	
	@ViewInject(R.id.business_filter)
	private NiceSpinner mBusinessFilter;
	
    private String mTabName;
    
    private int mTabId;
    
    private RECFBaseAdapter mRECFAdapter;

	/**
	 * Industry id sent as reqS1. It is 0 until a spinner entry is selected, and also when the
	 * selected entry has filterId -1.
	 */
	private int mCatalog1;

	/**
	 * Rows shown by the adapter: replaced by an offset-0 reply and extended by any later page.
	 */
	private List<RewardProjectInfo> mRewardProjectInfoList = new ArrayList<RewardProjectInfo>();
	
	/**
	 * Spinner entries for this fragment, built once in onCreate from WCApplication.hfilterInfo
	 * with the catch-all entry relabelled.
	 */
	private List<FilterInfo> hbilterInfo;  //创业行业类
    
	/**
	 * Offset of the next page. It is reset to 0 whenever sort or filter changes, and set to the
	 * loaded row count after each accepted reply.
	 */
	private int startIndex = 0;
	/**
	 * Only updated after an accepted reply, so it holds the offset to fall back to when a request
	 * fails.
	 */
	private int oldStartIndex = startIndex; //记录上次请求开始索引
	/**
	 * The request sent last. Responses to any other request belong to an earlier query.
	 */
	private RewardProjectListRequest mLastRequest;
	private int sortType = 0 ; //排序字段 0 默认排序 1 项目进度 2 项目发布时间 3 限额
	private String order = "";  //排序方式 asc 升序 desc 降序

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
        // The entry named 不限 is copied into a new FilterInfo labelled 行业 that keeps the same
        // filterId, so the shared application list is not renamed. All other entries are shared as
        // they are.
        if(hbilterInfo==null){
        	hbilterInfo = new ArrayList<FilterInfo>();
        	for(FilterInfo info : WCApplication.hfilterInfo){
        		if("不限".equals(info.filterName)){
        			FilterInfo finfo = new FilterInfo();
        			finfo.filterId = info.filterId;
        			finfo.filterName = "行业";
        			hbilterInfo.add(finfo);
        		}else{
        			hbilterInfo.add(info);
        		}
        	}
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_recf_filter;
    }

    @Override
    protected void configureView(View rootView) {
        super.configureView(rootView);
        initData();
        // Each view creation starts from the first page with the current sort and filter.
        startIndex=0;
        sendRequest();
    }
    private void initData(){
    	mLimitLayout.setOnClickListener(this);
    	mProgressLayout.setOnClickListener(this);
    	mReleaseTimeLayout.setOnClickListener(this);
    	
    	if(hbilterInfo!=null){
    		mBusinessFilter.attachDataSource(hbilterInfo);
    		mBusinessFilter.setOnItemSelectedListener(this);
    	}
    	// Paging is by pull-up only; pull-down refresh is off and onRefresh does nothing.
    	mListView.setPullLoadEnable(true);
    	mListView.setPullRefreshEnable(false);
    	
        // The adapter starts on the field's list; fetched replies later hand it the current list
        // through setCreditProjectInfoList.
        mRECFAdapter = new RECFBaseAdapter(getActivity(), mRewardProjectInfoList);
        mListView.setAdapter(mRECFAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.limit_layout:
			mLimitLayout.setBackgroundResource(R.drawable.edit_select_bg_d);
			mReleaseTimeLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mProgressLayout.setBackgroundResource(R.drawable.edit_bg_d);
			
			mReleaseTimeArrow.setImageResource(R.drawable.un_select);
			mProgressArrow.setImageResource(R.drawable.un_select);
			// Tapping the active header flips the order, while tapping another header starts
			// ascending. For example, three taps on limit give asc (select_top), then desc
			// (select_bottom), then asc. order starts empty, so the first tap on any header takes
			// the ascending branch.
			if(sortType == 3){
				if(order.equals("asc")){
					mLimitArrow.setImageResource(R.drawable.select_bottom);
					order = "desc";
				}else{
					mLimitArrow.setImageResource(R.drawable.select_top);
					order = "asc";
				}
			}else{
				mLimitArrow.setImageResource(R.drawable.select_top);
				order = "asc";
			}
			sortType = 3;
			// A new sort restarts at offset 0, so its reply replaces the list instead of appending
			// to it.
			startIndex=0;
			sendRequest();
			break;
		case R.id.progress_layout:
			mProgressLayout.setBackgroundResource(R.drawable.edit_select_bg_d);
			mReleaseTimeLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mLimitLayout.setBackgroundResource(R.drawable.edit_bg_d);
			
			mLimitArrow.setImageResource(R.drawable.un_select);
			mReleaseTimeArrow.setImageResource(R.drawable.un_select);
			// Same toggle rule as the limit header, using sortType 1.
			if(sortType == 1){
				if(order.equals("asc")){
					mProgressArrow.setImageResource(R.drawable.select_bottom);
					order = "desc";
				}else{
					mProgressArrow.setImageResource(R.drawable.select_top);
					order = "asc";
				}
			}else{
				mProgressArrow.setImageResource(R.drawable.select_top);
				order = "asc";
			}
			
			sortType = 1;
			startIndex=0;
			sendRequest();
			break;
		case R.id.release_time_layout:
			mReleaseTimeLayout.setBackgroundResource(R.drawable.edit_select_bg_d);
			mLimitLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mProgressLayout.setBackgroundResource(R.drawable.edit_bg_d);
			
			mLimitArrow.setImageResource(R.drawable.un_select);
			mProgressArrow.setImageResource(R.drawable.un_select);
			// Same toggle rule again, using sortType 2.
			if(sortType == 2){
				if(order.equals("asc")){
					mReleaseTimeArrow.setImageResource(R.drawable.select_bottom);
					order = "desc";
				}else{
					mReleaseTimeArrow.setImageResource(R.drawable.select_top);
					order = "asc";
				}
			}else{
				mReleaseTimeArrow.setImageResource(R.drawable.select_top);
				order = "asc";
			}
			sortType = 2;
			startIndex=0;
			sendRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the row view carrying its RewardProjectInfo under R.id.tag_second; its rprjId
        // is passed to RECFDetailsActivity as project_id_key.
        RewardProjectInfo info = (RewardProjectInfo) view.getTag(R.id.tag_second);
        Intent intent = new Intent(getActivity(), RECFDetailsActivity.class);
        intent.putExtra("project_id_key", info.rprjId);
        startActivity(intent);
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    private void sendRequest(){
		// The page size is fixed at 20. The request is stored in mLastRequest before it is sent,
		// so a reply still in flight from an earlier sort, filter or page is ignored when it
		// arrives.
		RewardProjectListRequest request = new RewardProjectListRequest(this);
		request.reqStartIndex = startIndex;
		request.reqPageCount = 20;
		request.reqS1 = mCatalog1;
		request.reqSortType = sortType;
		request.reqOrder = order;
		mLastRequest = request;
		RequestManager.getInstance().sendRequest(request);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
        // Uses startIndex as left by the last accepted reply, which is the current row count.
        sendRequest();
	}

	@Override
	public void onRequestError(RequestBase request) {
		mListView.stopLoadMore();
		// A failed offset 0 request stays at offset 0; otherwise rolls back to the last good offset
		// so the next pull asks for the same page again.
		if (request instanceof RewardProjectListRequest
				&& ((RewardProjectListRequest) request).reqStartIndex == 0) {
			startIndex = 0;
		} else {
			startIndex = oldStartIndex;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		Log.d("glg",view.getId()+" position");
		// Assumes the spinner's item view is a TextView; it is recoloured on every selection.
		TextView tv = (TextView) view;
		tv.setTextColor(getResources().getColor(R.color.detail_text_gray_color));
		switch (parent.getId()) {
		case R.id.business_filter:
			if (hbilterInfo != null) {
				FilterInfo mFilterInfo = hbilterInfo.get(position);
				if (mFilterInfo != null) {
					// An entry with filterId -1 is sent as catalog 0.
					if (mFilterInfo.filterId != -1) {
						mCatalog1 = mFilterInfo.filterId;
					} else {
						mCatalog1 = 0;
					}
					// A new filter restarts at offset 0, replacing the list when the reply
					// arrives.
					startIndex=0;
					sendRequest();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onRewardProjectListFetched(RewardProjectListRequest request) {
		if (request != mLastRequest) {
			return;
		}
		// Example: with 20 rows shown and a page of 20 arriving for offset 20, the list grows to
		// 40 and both startIndex and oldStartIndex become 40. A reply for offset 0 instead
		// replaces the rows.
		if (request.reqStartIndex == 0) {
			mRewardProjectInfoList = request.repProjectList;
		} else {
			mRewardProjectInfoList.addAll(request.repProjectList);
		}
		mListView.stopLoadMore();
        mRECFAdapter.setCreditProjectInfoList(mRewardProjectInfoList);
        mRECFAdapter.notifyDataSetChanged();
        startIndex = mRewardProjectInfoList.size();
        oldStartIndex = startIndex;
	}
}
