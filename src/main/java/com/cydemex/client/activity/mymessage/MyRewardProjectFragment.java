/*
 * Lists the stored reward projects in a pull-to-refresh list and opens the reward detail screen
 * for a tapped row. configureView queries all rows into one cursor, hands it to RECFCursorAdapter,
 * and wires the click and refresh listeners. onDestroyView closes that cursor, so the cursor lives
 * exactly as long as the view.
 */
package com.cydemex.client.activity.mymessage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.activity.recf.RECFCursorAdapter;
import com.cydemex.client.activity.recf.RECFDetailsActivity;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.database.RewardProjectTable;
import com.cydemex.client.view.MsgListView;

public class MyRewardProjectFragment extends BaseFragment implements
		MsgListView.IXListViewListener {
	@ViewInject(R.id.listview)
	private MsgListView listview;
	RewardProjectTable mRewardProjectTable;
	private RECFCursorAdapter mRECFAdapter;
	private Cursor mCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the page name is already in place when the base class runs
		// its own onCreate.
		mPageName = this.getClass().getName();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_mymessage_projlist;
	}


	@Override
	protected void configureView(View view) {
		mRewardProjectTable=new RewardProjectTable();
		// Every row is queried once, here. The cursor is used by the adapter and closed when the view is destroyed.
		mCursor=mRewardProjectTable.queryAllMsgInfo();
		 mRECFAdapter=new RECFCursorAdapter(getActivity(), mCursor);
		listview.setAdapter(mRECFAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// RECFCursorAdapter.bindView stores each row's RewardProjectInfo under tag_second.
				// A row without that tag is ignored on tap.
				RewardProjectInfo info = (RewardProjectInfo) view
						.getTag(R.id.tag_second);
				if (info != null) {
					Intent inte = new Intent(getActivity(),
							RECFDetailsActivity.class);
					inte.putExtra("project_id_key", (info.rprjId));

					startActivity(inte);
				}
			}
		});

		// 触发刷新事件。
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		super.configureView(view);
	}

	@Override
	public void onRefresh() {
		// Only hides the refresh indicator. The cursor is not re-queried, so the list keeps
		// showing the rows read in configureView.
		listview.stopRefresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	@Override
	public void onLoadMore() {

	}

}
