/*
 * Shows a paged stock-project list that the user can filter by industry (spinner) and by region
 * (picker activity), and sort by one of three headers. Every filter or sort change resets
 * startIndex to 0 and calls sendRequest. sendRequest builds a 20-item StockBasicProjectListRequest
 * from the shared query fields. OnStockBasicProjectListFetched applies only the response to
 * mLastRequest: it replaces the list for a first page, appends otherwise, then moves startIndex to
 * the list size. Load-more repeats the query from that offset, and onRequestError sets startIndex
 * back from the query fields so a failed page can be retried.
 */
package com.cydemex.client.activity.ebcf;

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
import com.cydemex.client.activity.city.CityActivity;
import com.cydemex.client.bean.AreaInfo;
import com.cydemex.client.bean.FilterInfo;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.stock.StockBasicProjectListRequest;
import com.cydemex.client.view.MsgListView;
import com.cydemex.client.view.NiceSpinner;

import java.util.ArrayList;
import java.util.List;

public class EBCFFilterFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener,
		StockBasicProjectListRequest.StockBasicProjectListRequestListener,
		MsgListView.IXListViewListener {
	@ViewInject(value = R.id.limit_layout)
	private View mLimitLayout;
	@ViewInject(value = R.id.progress_layout)
	private View mProgressLayout;
	@ViewInject(value = R.id.release_time_layout)
	private View mReleaseTimeLayout;
	@ViewInject(value = R.id.region_layout)
	private View mRegionLayout;
	@ViewInject(value = R.id.business_filter)
	private NiceSpinner mBusinessFilter;
	@ViewInject(value = R.id.limit)
	private TextView mLimitTV;
	@ViewInject(value = R.id.progress)
	private TextView mProgressTV;
	@ViewInject(value = R.id.release_time)
	private TextView mReleaseTimeTV;
	@ViewInject(value = R.id.region)
	private TextView mRegionTV;

	@ViewInject(value = R.id.limit_arrow)
	private ImageView mLimitArrow;
	@ViewInject(value = R.id.progress_arrow)
	private ImageView mProgressArrow;
	@ViewInject(value = R.id.release_time_arrow)
	private ImageView mReleaseTimeArrow;
	@ViewInject(value = R.id.region_arrow)
	private ImageView mRegionArrow;
	@ViewInject(value = R.id.ebcf_object_filter_list)
	private MsgListView mListView;
	/**
	 * Request code passed to startActivityForResult by the region header and matched in
	 * onActivityResult; CHOOSE_CITY_KEY names the extra that carries the chosen AreaInfo.
	 */
	public static final int CHOOSE_CITY_CODE = 1002;
	public static final String CHOOSE_CITY_KEY = "city_key";

	private String mTabName;
	private int mTabId;
	private EBCFBaseAdapter mEBCFAdapter;

	/**
	 * Offset of the next page to request: 0 after any filter or sort change, and the current list
	 * size after each applied response.
	 */
	private int startIndex = 0;
	/**
	 * Backing list handed to the adapter; a first-page response replaces it with the response's
	 * own list, so later pages append into that list.
	 */
	private List<StockProjectBasicInfo> mStockProjectBasicInfoList = new ArrayList<StockProjectBasicInfo>();
	// 排序类型
	private int sortType = 0;
	// 排序规则
	private String order = "";
	/**
	 * startIndex as of the last applied response, restored when a later page fails.
	 */
	private int oldStartIndex = startIndex;
	/**
	 * The request sent last. Responses to any other request belong to an earlier query.
	 */
	private StockBasicProjectListRequest mLastRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tab name and id are read from the arguments before super.onCreate, defaulting to "" and
		// 0 when no arguments were given.
		mPageName = getClass().getName();
		mTabName = getArguments() != null ? getArguments().getString("name")
				: "";
		mTabId = getArguments() != null ? getArguments().getInt("id", 0) : 0;
		super.onCreate(savedInstanceState);
		// Built once per fragment as a new list; the 不限 entry is replaced by a new FilterInfo with
		// the same filterId but labelled 行业, so the application-wide list is not modified.
		if (gfilterInfo == null) {
			gfilterInfo = new ArrayList<FilterInfo>();
			for (FilterInfo info : WCApplication.gfilterInfo) {
				if ("不限".equals(info.filterName)) {
					FilterInfo finfo = new FilterInfo();
					finfo.filterId = info.filterId;
					finfo.filterName = "行业";
					gfilterInfo.add(finfo);
				} else {
					gfilterInfo.add(info);
				}
			}
		}
		Log.d("gang", "gfilterInfo size : " + (gfilterInfo == null ? null : gfilterInfo.size()));
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_ebcf_filter;
	}

	@Override
	protected void configureView(View rootView) {
		super.configureView(rootView);
		// The adapter is created before the first request because OnStockBasicProjectListFetched
		// hands results to mEBCFAdapter.
		initView();
		startIndex = 0;
		sendRequest();
	}

	private void initView() {
		mLimitLayout.setOnClickListener(this);
		mProgressLayout.setOnClickListener(this);
		mReleaseTimeLayout.setOnClickListener(this);
		mRegionLayout.setOnClickListener(this);
		if (gfilterInfo != null) {
			mBusinessFilter.attachDataSource(gfilterInfo);
			mBusinessFilter.setOnItemSelectedListener(this);
		}
		mEBCFAdapter = new EBCFBaseAdapter(getActivity(),
				mStockProjectBasicInfoList);
		// Only load-more paging is enabled; onRefresh has an empty body.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAdapter(mEBCFAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows whose view carries a StockProjectBasicInfo under tag_second open the details
		// screen; other rows do nothing.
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads filters, sort and startIndex at send time, so callers must update those fields before
	 * calling; every page asks for 20 items.
	 */
	private void sendRequest() {
		StockBasicProjectListRequest r = new StockBasicProjectListRequest(this);
		r.reqStartIndex = startIndex;
		r.reqPageCount = 20;
		r.reqS1 = mCatalog1;
		r.reqS2 = mCatalog2;
		r.reqSortType = sortType;
		r.reqOrder = order;
		mLastRequest = r;
		RequestManager.getInstance().sendRequest(r);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Continues the current query from startIndex; for example, after two applied pages of 20 rows
	 * the request starts at 40.
	 */
	@Override
	public void onLoadMore() {
		sendRequest();
	}

	@Override
	public void onRequestError(RequestBase request) {
		mListView.stopLoadMore();
		// A failed first page of a new query stays at 0. Any other failed page is dropped, so the
		// next load starts where the last successful page ended.
		if (request instanceof StockBasicProjectListRequest
				&& ((StockBasicProjectListRequest) request).reqStartIndex == 0) {
			startIndex = 0;
		} else {
			startIndex = oldStartIndex;
		}
	}

	/**
	 * The three sort headers follow one pattern: highlight the tapped header, reset the other two
	 * arrows, then either flip the order (same header tapped again) or start at "asc" (new
	 * header); the list is then reloaded from 0.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// The chosen city arrives in onActivityResult under CHOOSE_CITY_CODE.
		case R.id.region_layout:
			intent = new Intent(getActivity(), CityActivity.class);
			startActivityForResult(intent, CHOOSE_CITY_CODE);
			break;
		case R.id.progress_layout:
			mProgressLayout.setBackgroundResource(R.drawable.edit_select_bg_d);
			mReleaseTimeLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mLimitLayout.setBackgroundResource(R.drawable.edit_bg_d);

			mLimitArrow.setImageResource(R.drawable.un_select);
			mReleaseTimeArrow.setImageResource(R.drawable.un_select);
			// sortType still holds the previous sort here. For example, tapping progress gives
			// sortType 1 and "asc", tapping it again gives "desc", and a third tap gives "asc".
			if (sortType == 1) {
				if (order.equals("asc")) {
					mProgressArrow.setImageResource(R.drawable.select_bottom);
					order = "desc";
				} else {
					mProgressArrow.setImageResource(R.drawable.select_top);
					order = "asc";
				}
			} else {
				mProgressArrow.setImageResource(R.drawable.select_top);
				order = "asc";
			}
			sortType = 1;
			startIndex = 0;
			sendRequest();
			break;
		case R.id.release_time_layout:
			mReleaseTimeLayout.setBackgroundResource(R.drawable.edit_select_bg_d);
			mLimitLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mProgressLayout.setBackgroundResource(R.drawable.edit_bg_d);

			mLimitArrow.setImageResource(R.drawable.un_select);
			mProgressArrow.setImageResource(R.drawable.un_select);
			if (sortType == 2) {
				if (order.equals("asc")) {
					mReleaseTimeArrow.setImageResource(R.drawable.select_bottom);
					order = "desc";
				} else {
					mReleaseTimeArrow.setImageResource(R.drawable.select_top);
					order = "asc";
				}
			} else {
				mReleaseTimeArrow.setImageResource(R.drawable.select_top);
				order = "asc";
			}
			sortType = 2;
			startIndex = 0;
			sendRequest();
			break;
		case R.id.limit_layout:
			mLimitLayout.setBackgroundResource(R.drawable.edit_select_bg_d);
			mReleaseTimeLayout.setBackgroundResource(R.drawable.edit_bg_d);
			mProgressLayout.setBackgroundResource(R.drawable.edit_bg_d);

			mReleaseTimeArrow.setImageResource(R.drawable.un_select);
			mProgressArrow.setImageResource(R.drawable.un_select);
			if (sortType == 3) {
				if (order.equals("asc")) {
					mLimitArrow.setImageResource(R.drawable.select_bottom);
					order = "desc";
				} else {
					mLimitArrow.setImageResource(R.drawable.select_top);
					order = "asc";
				}
			} else {
				mLimitArrow.setImageResource(R.drawable.select_top);
				order = "asc";
			}
			sortType = 3;
			startIndex = 0;
			sendRequest();
			break;
		}
	}

	/**
	 * Industry filter sent as reqS1; mCatalog2 is the region filter sent as reqS2. Both start at 0
	 * and are set back to 0 when the chosen entry's id is -1.
	 */
	private int mCatalog1;
	private int mCatalog2;
	/**
	 * Spinner entries built in onCreate; onItemSelected indexes this same list by spinner
	 * position.
	 */
	private List<FilterInfo> gfilterInfo;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent leaves the region filter and the list unchanged.
		if (data != null) {
			if (requestCode == CHOOSE_CITY_CODE) {
				AreaInfo mAreaInfo = data.getParcelableExtra(CHOOSE_CITY_KEY);
				if (mAreaInfo != null) {
					// An id of -1 resets the label to 区域 and clears the region filter to 0; any
					// other id shows the city name and filters by that id.
					if (mAreaInfo.id != -1) {
						mRegionTV.setText(mAreaInfo.ctname);
						mCatalog2 = mAreaInfo.id;
					} else {
						mRegionTV.setText("区域");
						mCatalog2 = 0;
					}
					startIndex = 0;
					sendRequest();
				}

			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Recolors the selected spinner view, which this line expects to be a TextView.
		Log.d("glg", view.getId() + " position");
		((TextView) view).setTextColor(getResources().getColor(
				R.color.detail_text_gray_color));
		switch (parent.getId()) {
		case R.id.business_filter:
			if (gfilterInfo != null) {
				FilterInfo mFilterInfo = gfilterInfo.get(position);
				if (mFilterInfo != null) {
					// An entry with id -1 clears the industry filter to 0; any other id becomes
					// reqS1.
					if (mFilterInfo.filterId != -1) {
						mCatalog1 = mFilterInfo.filterId;
					} else {
						mCatalog1 = 0;
					}
					startIndex = 0;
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
	public void OnStockBasicProjectListFetched(
			StockBasicProjectListRequest request) {
		Log.d("gang", "request.repProjectList : "
				+ request.repProjectList.size());
		// A response to a request that a later filter, sort or page request has replaced is
		// dropped, so it never mixes into the current list.
		if (request != mLastRequest) {
			return;
		}
		// A first page replaces the whole list; any later page is appended.
		if (request.reqStartIndex == 0) {
			mStockProjectBasicInfoList = request.repProjectList;
		} else {
			mStockProjectBasicInfoList.addAll(request.repProjectList);
		}
		mListView.stopLoadMore();
		mEBCFAdapter.setStockProjectBasicInfoList(mStockProjectBasicInfoList);
		mEBCFAdapter.notifyDataSetChanged();
		// The next page starts at the list size, e.g. 20 after the first page and 40 after the
		// second. oldStartIndex keeps this value for rollback on error.
		startIndex = mStockProjectBasicInfoList.size();
		oldStartIndex = startIndex;
	}
}
