/*
 * Searches reward projects by keyword and shows them in a paged list that grows with load-more.
 * The search button stores the typed keyword and asks for the first page at offset 0. Load-more
 * asks for the next page from startIndex, using the same stored keyword.
 * onRewardProjectListFetched replaces the list for offset 0 and appends otherwise, then moves
 * startIndex to the list size. Tapping a row opens that project's details screen.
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
import com.cydemex.client.activity.recf.RECFBaseAdapter;
import com.cydemex.client.activity.recf.RECFDetailsActivity;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.reward.RewardProjectListRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

public class RECFSearchFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, RewardProjectListRequest.RewardProjectListRequestListener,
		MsgListView.IXListViewListener {

	@ViewInject(R.id.recf_object_list)
	private MsgListView mListView;
	@ViewInject(R.id.search_view)
	private EditText mSearchView;
	@ViewInject(R.id.search_clean)
	private ImageView mSearchClean;
	@ViewInject(R.id.search_btn)
	private Button mSearchBtn;
	private RECFBaseAdapter mRECFAdapter;

	private List<RewardProjectInfo> mRewardProjectInfoList = new ArrayList<RewardProjectInfo>();
	private String mTabName;
	private int mTabId;
	/**
	 * Offset of the next page to request, kept equal to the number of items shown, so two full
	 * pages of 20 give 40.
	 */
	private int startIndex = 0;
	/**
	 * Captured only when the search button is pressed, so load-more keeps using it even if the
	 * text field has changed since.
	 */
	private String keyword = "";
	/**
	 * Last offset confirmed by a successful fetch, restored by onRequestError.
	 */
	private int oldStartIndex = startIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.mPageName = this.getClass().getName();
		Bundle data = getArguments();
		mTabName = data != null ? data.getString("name") : "";
		mTabId = data != null ? data.getInt("id", 0) : 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_search_recf;
	}

	@Override
	protected void configureView(View rootView) {
		super.configureView(rootView);
		initSearchView();
		initData();
	}

	private void initData() {
		// Only load-more is wired up, which is why onRefresh can stay empty.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mRECFAdapter = new RECFBaseAdapter(getActivity(),
				mRewardProjectInfoList);
		mListView.setAdapter(mRECFAdapter);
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
			keyword = mSearchView.getText().toString();
			// A new search restarts at offset 0, which makes the fetch callback replace the old
			// results instead of appending to them.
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
				// The clear icon shows only while the field has text; INVISIBLE rather than GONE
				// keeps its space in the layout.
				if (mSearchClean.getVisibility() != View.VISIBLE
						&& mSearchView.getText().length() > 0) {
					mSearchClean.setVisibility(View.VISIBLE);
				}
				if (mSearchClean.getVisibility() == View.VISIBLE
						&& mSearchView.getText().length() == 0) {
					mSearchClean.setVisibility(View.INVISIBLE);
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The project is read from the clicked row's tag_second tag, not from the position, and
		// its rprjId goes to the details screen under project_id_key.
		RewardProjectInfo projectInfo = (RewardProjectInfo) view
				.getTag(R.id.tag_second);
		Intent intent = new Intent(getActivity(), RECFDetailsActivity.class);
		intent.putExtra("project_id_key", projectInfo.rprjId);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private void sendRequest(int startIndex) {
		// The button stays disabled until one of the two callbacks re-enables it, so it cannot
		// start another search while this request is pending.
		mSearchBtn.setEnabled(false);
		RewardProjectListRequest request = new RewardProjectListRequest(this);
		request.reqStartIndex = startIndex;
		request.reqPageCount = 20;
		request.reqS3 = keyword;
		RequestManager.getInstance().sendRequest(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		mSearchView.setFocusable(true);
		mSearchView.requestFocus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		sendRequest(startIndex);
	}

	@Override
	public void onRequestError(RequestBase request) {
		mSearchBtn.setEnabled(true);
		mListView.stopLoadMore();
		// Rolling back to the last successful offset makes the next load-more ask for the same
		// page again.
		startIndex = oldStartIndex;
	}

	@Override
	public void onRewardProjectListFetched(RewardProjectListRequest request) {
		mSearchBtn.setEnabled(true);
		// Offset 0 means a fresh search: its list replaces the old one, and an empty result shows
		// the no-result toast.
		if (request.reqStartIndex == 0) {
			mRewardProjectInfoList = request.repProjectList;
			if (request.repProjectList.size() == 0) {
				ToastUtils.showShort(getActivity(), R.string.search_no_result);
			}
		} else {
			mRewardProjectInfoList.addAll(request.repProjectList);
		}

		mListView.stopLoadMore();
		mRECFAdapter.setCreditProjectInfoList(mRewardProjectInfoList);
		mRECFAdapter.notifyDataSetChanged();
		// For example, 20 items on the first page and then 15 more give startIndex 20 and then 35.
		startIndex = mRewardProjectInfoList.size();
		oldStartIndex = startIndex;
	}

	@Override
	public void onRefresh() {
	}

}
