/*
 * Shows a paged list of credit projects that the user can re-sort with three header buttons.
 * configureView wires the list and headers, then asks for the first page. Each header tap picks a
 * sort type, flips or resets the order and asks for page 0 again. Pull-up load-more asks for the
 * page at startIndex. onCreditProjectListFetched drops replies for an older sort, replaces or
 * extends the list and moves startIndex on. onRequestError winds startIndex back, so the request
 * and reply callbacks share startIndex, oldStartIndex, sortType and order.
 */
package com.cydemex.client.activity.lbcf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.credit.CreditProjectListRequest;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for header clicks, row clicks, list pull events and project-list
 * replies, so every reply and gesture lands in this one object's state.
 */
public class LBCFFilterFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,CreditProjectListRequest.CreditProjectListRequestListener, MsgListView.IXListViewListener{
	private String mTabName;
	private int mTabId;
	@ViewInject(R.id.lbcf_object_filter_list)
	private MsgListView mListView;
	/**
	 * Offset of the next page to ask for. After each applied reply it equals the number of
	 * projects held.
	 */
	private int startIndex = 0;
	private LBCFBaseAdapter mLBCFAdapter;
	@ViewInject(R.id.limit_layout)
	private View mLimitLayout;
	@ViewInject(R.id.progress_layout)
	private View mProgressLayout;
	@ViewInject(R.id.release_time_layout)
	private View mReleaseTimeLayout;
	@ViewInject(R.id.limit_arrow)
	private ImageView mLimitArrow;
	@ViewInject(R.id.progress_arrow)
	private ImageView mProgressArrow;
	@ViewInject(R.id.release_time_arrow)
	private ImageView mReleaseTimeArrow;
	@ViewInject(R.id.limit)
    private TextView mLimitTV;
	@ViewInject(R.id.progress)
    private TextView mProgressTV;
	@ViewInject(R.id.release_time)
	private TextView mReleaseTimeTV;
	/**
	 * Starts at 0, so until a header is tapped requests go out with no sort selected. Together
	 * with order it decides whether a reply is still current.
	 */
	private int sortType = 0;/** 排序类型 1:借款期限 2:成交进度 3:发布时间 */
	private String order = "";/** 排序顺序  不填：按顺序排列 asc：升序 desc：降序 */
	/**
	 * After a first-page reply this field points at the reply's own list, which the adapter is
	 * then given. Later pages are appended to that same list.
	 */
	private List<CreditProjectInfo> mCreditProjectInfoList = new ArrayList<CreditProjectInfo>();

	/**
	 * Offset of the last page that was applied. A failed request restores startIndex to it, so the
	 * next load-more retries the same page; a failed first page stays at 0.
	 */
	private int oldStartIndex = startIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPageName = this.getClass().getName();
		Bundle bundle = getArguments();
		mTabName = bundle != null ? bundle.getString("name") : "";
		// Missing arguments fall back to an empty name and id 0.
		mTabId = bundle != null ? bundle.getInt("id",0) : 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_lbcf_filter;
	}

	@Override
	protected void configureView(View view) {
		super.configureView(view);
		initData();
		// Paging restarts at 0 each time the view is configured, so a recreated view fetches the
		// first page again.
		startIndex = 0;
		sendRequest();
	}
	
	private void initData(){
		mLimitLayout.setOnClickListener(this);
		mProgressLayout.setOnClickListener(this);
		mReleaseTimeLayout.setOnClickListener(this);
		mLBCFAdapter = new LBCFBaseAdapter(getActivity(),mCreditProjectInfoList);
		// Only load-more is enabled, which is why onRefresh has nothing to do.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAdapter(mLBCFAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
	}
	
	@OnClick(R.id.filter_back)
	private void viewOnclick(View view){
		switch (view.getId()) {
		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The project is taken from the row view's tag, not looked up by position. A row without
		// that tag opens nothing.
		CreditProjectInfo projectInfo = (CreditProjectInfo) view.getTag(R.id.tag_second);
		if(projectInfo != null){
			Intent intent = new Intent(getActivity(), LBCFDetailsActivity.class);
			intent.putExtra("project_id_key", projectInfo.cprjId);
			startActivity(intent);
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

	private void sendRequest(){
		CreditProjectListRequest request = new CreditProjectListRequest(this);
		request.reqStartIndex = startIndex;
		// Pages are 20 projects long.
		request.reqPageCount = 20;
		request.reqSortType = sortType;
		request.reqOrder = order;
		RequestManager.getInstance().sendRequest(request);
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
		// Uses startIndex as left by the last reply. For example, after two full pages it asks
		// from offset 40.
		sendRequest();
	}

	@Override
	public void onRequestError(RequestBase request) {
		mListView.stopLoadMore();
		// A failed first page leaves startIndex at 0. Any other failure returns to the last
		// applied offset, so a failed request from 40 is retried from 40.
		startIndex = (request instanceof CreditProjectListRequest && ((CreditProjectListRequest) request).reqStartIndex == 0) ? 0 : oldStartIndex;
	}
	

	@Override
	public void onClick(View view) {
		// Each header highlights itself and resets the other two. Tapping the active header flips
		// asc to desc and back. Tapping a different header, or the first tap (order is still ""),
		// starts at asc with an up arrow. Every tap then asks for page 0.
		switch (view.getId()) {
		case R.id.limit_layout:
			mLimitLayout.setBackgroundResource(R.drawable.edit_select_bg_d);
			mReleaseTimeLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mProgressLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mReleaseTimeArrow.setImageResource(R.drawable.un_select);
			mProgressArrow.setImageResource(R.drawable.un_select);
		    // Example: tapping the limit header twice sends sortType 1 with "asc", then sortType 1
		    // with "desc".
		    if(sortType == 1){
		    	if(order.equals("asc")){
		    		mLimitArrow.setImageResource(R.drawable.select_bottom);
		    		order = "desc";
		    	}else {
		    		mLimitArrow.setImageResource(R.drawable.select_top);
		    		order = "asc";
				}
		    }else {
		    	mLimitArrow.setImageResource(R.drawable.select_top);
		    	order = "asc";
			}
		    sortType = 1;
			startIndex = 0;
			sendRequest();
			break;
		case R.id.progress_layout:
			mProgressLayout.setBackgroundResource(R.drawable.edit_select_bg_d);
			mReleaseTimeLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mLimitLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mLimitArrow.setImageResource(R.drawable.un_select);
			mReleaseTimeArrow.setImageResource(R.drawable.un_select);
			if(sortType == 2){
				if(order.equals("asc")){
					mProgressArrow.setImageResource(R.drawable.select_bottom);
					order = "desc";
				}else {
					mProgressArrow.setImageResource(R.drawable.select_top);
					order = "asc";
				}
			}else {
				mProgressArrow.setImageResource(R.drawable.select_top);
				order = "asc";
			}
			sortType = 2;
			startIndex = 0;
			sendRequest();
			break;
		case R.id.release_time_layout:
			mReleaseTimeLayout.setBackgroundResource(R.drawable.edit_select_bg_d);
			mLimitLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mProgressLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mLimitArrow.setImageResource(R.drawable.un_select);
			mProgressArrow.setImageResource(R.drawable.un_select);
			if(sortType == 3){
				if(order.equals("asc")){
					mReleaseTimeArrow.setImageResource(R.drawable.select_bottom);
					order = "desc";
				}else {
					mReleaseTimeArrow.setImageResource(R.drawable.select_top);
					order = "asc";
				}
			}else {
				mReleaseTimeArrow.setImageResource(R.drawable.select_top);
				order = "asc";
			}
			sortType = 3;
			startIndex = 0;
			sendRequest();
			break;
		}
	}

	@Override
	public void onCreditProjectListFetched(CreditProjectListRequest request) {
		// Replies for a sort or order that is no longer selected are dropped.
		if(request.reqSortType != sortType || !order.equals(request.reqOrder)){
			return;
		}
		// A page-0 reply replaces the whole list, so rows from the previous sort do not linger.
		// Other offsets append.
		if(request.reqStartIndex == 0){
			mCreditProjectInfoList = request.repProjectList;
		}else {
			mCreditProjectInfoList.addAll(request.repProjectList);
		}
		mListView.stopLoadMore();
		mLBCFAdapter.setCreditProjectInfoList(mCreditProjectInfoList);
		mLBCFAdapter.notifyDataSetChanged();
		// The next load-more starts after the held items. For example, 20 after one full page, or
		// 33 after a full page plus a short page of 13.
		startIndex = mCreditProjectInfoList.size();
		oldStartIndex = startIndex;
	}
}
