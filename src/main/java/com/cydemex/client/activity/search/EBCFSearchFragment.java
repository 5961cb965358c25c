/*
 * Searches stock projects by keyword and shows them in a list that loads 20 at a time. The search
 * button starts a fresh query at index 0. Scrolling to the end (onLoadMore) asks for the next page
 * from startIndex, which each success sets to the number of rows loaded.
 * OnStockBasicProjectListFetched replaces the list on a first page or appends to it on later
 * pages, then moves startIndex forward. onRequestError puts startIndex back to oldStartIndex, so a
 * retry asks for the same page. Tapping a row opens its detail screen.
 */
package com.cydemex.client.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.activity.ebcf.EBCFBaseAdapter;
import com.cydemex.client.activity.ebcf.EBCFDetailsActivity;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.stock.StockBasicProjectListRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

public class EBCFSearchFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		StockBasicProjectListRequest.StockBasicProjectListRequestListener, MsgListView.IXListViewListener {

	/**
	 * The tab id and name come from the fragment arguments and default to 0 and "" when there are
	 * none.
	 */
	private int mTabId;
	private String mTabName;
	@ViewInject(R.id.ebcf_object_list)
	private MsgListView mListView;

	@ViewInject(R.id.search_clean)
	private ImageView mSearchClean;

	@ViewInject(R.id.search_view)
	private EditText mSearchView;

	@ViewInject(R.id.search_btn)
	private Button mSearchBtn;

	private EBCFBaseAdapter mEBCFAdapter;

	/**
	 * Start index of the next page. Each successful reply sets it to the number of rows loaded.
	 */
	private int startIndex = 0;
	/**
	 * Taken from the input only when the search button is pressed, so typing afterwards does not
	 * change load-more requests until the next search.
	 */
	private String keyword = "";

	private int oldStartIndex = startIndex; // 前一个请求列表，当结果返回为失败时，用这个值去赋给startIndex，因为为了避免第二次请求列表请求的参数要跟点击"载入更多"的请求的参数一样。

	/**
	 * List shown by the adapter. A first-page reply replaces this reference, so the adapter is
	 * handed the list again after every reply.
	 */
	private List<StockProjectBasicInfo> mStockProjectBasicInfoList = new ArrayList<StockProjectBasicInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPageName = getClass().getName();
		Bundle args = getArguments();
		mTabName = args != null ? args.getString("name") : "";
		mTabId = args != null ? args.getInt("id", 0) : 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_search_ebcf;
	}

	@Override
	protected void configureView(View rootView) {
		super.configureView(rootView);

		initSearchView();

		initData();

	}

	private void initData() {
		mEBCFAdapter = new EBCFBaseAdapter(this.getActivity(),
				mStockProjectBasicInfoList);
		// Pull-to-refresh is off, which is why onRefresh can stay empty; only load-more paging is
		// used.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);

		mListView.setAdapter(mEBCFAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
	}

	@OnClick({ R.id.search_clean, R.id.search_btn })
	private void viewOnclick(View v) {
		switch (v.getId()) {
		case R.id.search_clean:
			mSearchView.setText("");
			break;
		case R.id.search_btn:
			// A new search restarts at the first page. The keyword and both indexes are set before
			// sending so that load-more continues this search.
			keyword = mSearchView.getText().toString();
			startIndex = 0;
			oldStartIndex = startIndex;
			sendRequest(startIndex);

			break;

		default:
			break;
		}
	}

	public void initSearchView() {
		mSearchView.requestFocus();
		mSearchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 有输入时显示清除按钮，输入为空时隐藏
				if (mSearchClean.getVisibility() != View.VISIBLE) {
					if (mSearchView.getText().length() > 0) {
						mSearchClean.setVisibility(View.VISIBLE);
					}
				}

				if (mSearchClean.getVisibility() == View.VISIBLE) {
					if (mSearchView.getText().length() == 0) {
						mSearchClean.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row view carries its project under the tag_second key; a row without one does
		// nothing.
		StockProjectBasicInfo stockProObjInfo = (StockProjectBasicInfo) view
				.getTag(R.id.tag_second);
		if (stockProObjInfo != null) {
			Intent intent = new Intent(getActivity(),
					EBCFDetailsActivity.class);
			// Opens the details screen with value type 1 and the project's id.
			intent.putExtra("value_type_key", 1);
			intent.putExtra("project_id_key", stockProObjInfo.sprjId);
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
		mSearchView.setFocusable(true);
		mSearchView.requestFocus();
	}

	private void sendRequest(int startIndex) {
		// The button stays disabled until either callback turns it back on, so no new search
		// starts while a request is out, including a load-more.
		mSearchBtn.setEnabled(false);
		StockBasicProjectListRequest mStockBasicProjectListRequest = new StockBasicProjectListRequest(
				this);
		mStockBasicProjectListRequest.reqStartIndex = startIndex;
		// The page size is 20, and reqS3 carries the search keyword.
		mStockBasicProjectListRequest.reqPageCount = 20;
		mStockBasicProjectListRequest.reqS3 = keyword;
		RequestManager.getInstance().sendRequest(mStockBasicProjectListRequest);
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
		// Asks for the rows after those already shown: with 40 rows loaded, the request starts at
		// 40.
		sendRequest(startIndex);
	}

	@Override
	public void onRequestError(RequestBase request) {
		mSearchBtn.setEnabled(true);
		mListView.stopLoadMore();
		// Rolls back to the index after the last successful page, so the next load-more asks for
		// the same rows again.
		startIndex = oldStartIndex;
	}

	@Override
	public void OnStockBasicProjectListFetched(
			StockBasicProjectListRequest request) {
		Log.d("EBCFSearch", "request.repProjectList : " + request.repProjectList.size());
		mSearchBtn.setEnabled(true);
		// A reply for index 0 is a new search. It replaces the list and shows a no-results toast
		// when empty; later pages are appended.
		if (request.reqStartIndex == 0) {
			mStockProjectBasicInfoList = request.repProjectList;

			if (request.repProjectList.size() == 0) {
				ToastUtils.showShort(this.getActivity(),
						R.string.search_no_result);
			}

		} else {
			mStockProjectBasicInfoList.addAll(request.repProjectList);
		}
		mListView.stopLoadMore();
		mEBCFAdapter.setStockProjectBasicInfoList(mStockProjectBasicInfoList);
		mEBCFAdapter.notifyDataSetChanged();
		// A first page of 20 rows then a second of 7 leaves startIndex at 27 for the next
		// load-more.
		startIndex = mStockProjectBasicInfoList.size();
		oldStartIndex = startIndex;
	}
}
