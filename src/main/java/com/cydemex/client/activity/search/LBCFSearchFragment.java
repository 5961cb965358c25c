/*
 * Searches credit projects by keyword and lists them 20 per page. A search starts at index 0,
 * load-more continues from the number of rows held, and an error rolls startIndex back to
 * oldStartIndex. Each request sent is remembered in mLatestRequest, and a reply to any other
 * request is dropped so an older search cannot overwrite a newer one. The search button is
 * unclickable from the moment it is pressed until a matching reply or an error arrives. Tapping a
 * row opens the project's detail screen.
 */
package com.cydemex.client.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.activity.lbcf.LBCFBaseAdapter;
import com.cydemex.client.activity.lbcf.LBCFDetailsActivity;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.credit.CreditProjectListRequest;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

public class LBCFSearchFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		CreditProjectListRequest.CreditProjectListRequestListener, MsgListView.IXListViewListener {

	/**
	 * The tab id and name come from the arguments and default to 0 and "" when none were given.
	 */
	private int mTabId;
	private String mTabName;
	@ViewInject(R.id.lbcf_object_list)
	private MsgListView mListView;

	@ViewInject(R.id.search_clean)
	private ImageView mSearchClean;

	@ViewInject(R.id.search_view)
	private EditText mSearchView;

	@ViewInject(R.id.search_btn)
	private Button mSearchBtn;

	private LBCFBaseAdapter mLBCFAdapter;

	/**
	 * Start index of the next page, set to the loaded row count after each reply that is applied.
	 */
	private int startIndex = 0;
	/**
	 * Fixed when the search button is pressed and reused by every load-more until the next search.
	 */
	private String keyword = "";

	private int oldStartIndex = startIndex; // 前一个请求列表，当结果返回为失败时，用这个值去赋给startIndex，因为为了避免第二次请求列表请求的参数要跟点击"载入更多"的请求的参数一样。

	/**
	 * List shown by the adapter. A first-page reply swaps in a new list object, so the adapter is
	 * given it again each time.
	 */
	private List<CreditProjectInfo> mCreditProjectInfoList = new ArrayList<CreditProjectInfo>();

	/**
	 * The only request whose reply is applied. sendRequest updates it on every send, load-more
	 * included.
	 */
	private CreditProjectListRequest mLatestRequest;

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
		return R.layout.fragment_search_lbcf;
	}

	@Override
	protected void configureView(View rootView) {
		super.configureView(rootView);

		initSearchView();

		initData();

	}

	private void initData() {
		mLBCFAdapter = new LBCFBaseAdapter(this.getActivity(),
				mCreditProjectInfoList);
		// Pull-to-refresh is off, so the empty onRefresh is never needed.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);

		mListView.setAdapter(mLBCFAdapter);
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
			// Stays unclickable until onCreditProjectListFetched handles the latest request or
			// onRequestError restores it.
			mSearchBtn.setClickable(false);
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
		// The row view carries its project under the tag_second key; rows without one are ignored.
		CreditProjectInfo creditProObjInfo = (CreditProjectInfo) view
				.getTag(R.id.tag_second);
		if (creditProObjInfo != null) {
			Intent intent = new Intent(getActivity(),
					LBCFDetailsActivity.class);
			intent.putExtra("project_id_key", creditProObjInfo.cprjId);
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
		CreditProjectListRequest creditProjectListRequest = new CreditProjectListRequest(
				this);
		creditProjectListRequest.reqStartIndex = startIndex;
		creditProjectListRequest.reqPageCount = 20;
		creditProjectListRequest.reqS3 = keyword;
		// Recorded before sending so that the identity check in onCreditProjectListFetched can
		// match this exact request.
		mLatestRequest = creditProjectListRequest;
		RequestManager.getInstance().sendRequest(creditProjectListRequest);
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
		// Continues the current keyword from the number of rows already held.
		sendRequest(startIndex);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// This runs for any failed request, not only the latest one, and restores both
		// clickability and the page index.
		mSearchBtn.setClickable(true);
		mListView.stopLoadMore();
		startIndex = oldStartIndex;
	}

	@Override
	public void onCreditProjectListFetched(CreditProjectListRequest request) {
		// Searching "a" and then "b" before the first reply arrives means the "a" reply is no
		// longer mLatestRequest and is ignored. The button stays unclickable until "b" returns.
		if (request != mLatestRequest) {
			return;
		}
		mSearchBtn.setClickable(true);
		// Index 0 means a new search, so the list is replaced; later pages are appended. No
		// empty-result toast is shown here.
		if (request.reqStartIndex == 0) {
			mCreditProjectInfoList = request.repProjectList;
		} else {
			mCreditProjectInfoList.addAll(request.repProjectList);
		}
		mListView.stopLoadMore();
		mLBCFAdapter.setCreditProjectInfoList(mCreditProjectInfoList);
		mLBCFAdapter.notifyDataSetChanged();
		// A first page of 20 rows then a second of 5 leaves startIndex at 25 for the next
		// load-more.
		startIndex = mCreditProjectInfoList.size();
		oldStartIndex = startIndex;
	}
}
