/*
 * Lists the stored stock projects through EBCFCursorAdapter and opens EBCFDetailsActivity for a
 * tapped row. configureView runs one query for all rows, keeps the cursor in mCursor, and wires
 * the click and pull-to-refresh listeners. onDestroyView closes the cursor before the base class
 * tears the view down.
 */
package com.cydemex.client.activity.mymessage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.activity.ebcf.EBCFCursorAdapter;
import com.cydemex.client.activity.ebcf.EBCFDetailsActivity;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.database.StockProjectTable;
import com.cydemex.client.view.MsgListView;

public class MyStockProjectFragment extends BaseFragment implements
		MsgListView.IXListViewListener {
	@ViewInject(R.id.listview)
	private MsgListView listview;
	StockProjectTable mStockProjectBasicTable;
	private EBCFCursorAdapter mEBCFAdapter;
	private Cursor mCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPageName = this.getClass().getName();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_mymessage_projlist;
	}


	@Override
	protected void configureView(View view) {
		mStockProjectBasicTable=new StockProjectTable();
		Cursor cursor=mStockProjectBasicTable.queryAllMsgInfo();
		// Kept in a field so onDestroyView can close it. Nulling it there means the close is not
		// repeated, and a recreated view starts from a fresh query.
		mCursor = cursor;
		Log.e("cussor", "cursor.getcount="+cursor.getCount());
		 mEBCFAdapter=new EBCFCursorAdapter(getActivity(), cursor);
		listview.setAdapter(mEBCFAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				StockProjectBasicInfo info = (StockProjectBasicInfo) view
						.getTag(R.id.tag_second);
				if (info != null) {
					Intent inte = new Intent(getActivity(),
							EBCFDetailsActivity.class);
					// Unlike the reward list, this screen passes value_type_key = 1 alongside the
					// project id.
					inte.putExtra("value_type_key", 1);
					inte.putExtra("project_id_key", (info.sprjId));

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
		// Stops the refresh animation only; no new query runs.
		listview.stopRefresh();
	}

	@Override
	public void onDestroyView() {
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onLoadMore() {

	}

}
