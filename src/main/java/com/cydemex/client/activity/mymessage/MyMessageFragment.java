/*
 * Lists locally stored messages from MessageTable in a pull-to-refresh list. A cursor is queried
 * once in onCreate, wrapped by the adapter in configureView, and closed in onDestroy. The adapter
 * reads rows on demand by moving the cursor to each position and building a MsgInfo.
 * Pull-to-refresh only stops the indicator and load-more does nothing, so the list shows what the
 * cursor held when the fragment was created.
 */
package com.cydemex.client.activity.mymessage;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.bean.MsgInfo;
import com.cydemex.client.database.MessageTable;
import com.cydemex.client.view.MsgListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyMessageFragment extends BaseFragment implements MsgListView.IXListViewListener{

	@ViewInject(R.id.listview)
	private MsgListView listview;
	@ViewInject(R.id.tv_sign)
	private TextView tv_sign;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	/**
	 * Owned by the fragment: opened in onCreate, closed in onDestroy, and read by the adapter in
	 * between.
	 */
	Cursor mMsgCursor;
	 
	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" using the default locale and time zone;
	 * the output depends only on date.
	 */
	private String getTime(long date) {
		Calendar mCalendar = Calendar.getInstance();
	    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
	    String dateStr = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(dateStr, Locale.getDefault());
		return sdf.format(new Date(date));
	 }

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_mymessage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPageName = this.getClass().getName();
		super.onCreate(savedInstanceState);
		MessageTable table = new MessageTable();
		// Queried before the view exists so configureView can hand it straight to the adapter.
		mMsgCursor = table.queryCommonMsg();
	}

	@Override
	public void onDestroy() {
		// The isClosed check keeps a second close from running on an already closed cursor.
		if (mMsgCursor != null && !mMsgCursor.isClosed()) {
			mMsgCursor.close();
		}
		super.onDestroy();
	}
	@Override
	protected void configureView(View rootView) {
		listview.setAdapter(new mAdaper(mMsgCursor));
		listview.setPullLoadEnable(true);// 设置可以上拉刷新
		listview.setXListViewListener(this);// 设置监听事件
		super.configureView(rootView);
	}

	@Override
	public void onRefresh() {
		// The indicator stops at once and the cursor is not queried again.
		listview.stopRefresh();
	}

	@Override
	public void onLoadMore() {

	}

	class ViewHolder {
		TextView tv_sign;
		TextView tv_time;
	}

	class mAdaper extends BaseAdapter {
		/**
		 * Calls getActivity when the adapter is constructed, so the adapter must be created while
		 * the fragment is attached.
		 */
		private LayoutInflater mInflater = getActivity().getLayoutInflater();
		ViewHolder mViewHolder = null;
		Cursor mCursor;

		public mAdaper(Cursor cursor) {
			mCursor = cursor;
		}

		@Override
		public int getCount() {
			// A closed cursor counts as empty, so the list shows no rows once onDestroy has closed
			// it.
			if (mCursor == null || mCursor.isClosed()) {
				return 0;
			}
			return mCursor.getCount();
		}

		@Override
		public MsgInfo getItem(int position) {
			// moveToPosition returns false for an out-of-range position, giving null; getView then
			// leaves the row's text untouched.
			if ((mCursor != null) && (mCursor.moveToPosition(position))) {
				return MsgInfo.createFromCursor(mCursor);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fragement_mymessage_item, null);
				mViewHolder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
				mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			MsgInfo info = getItem(position);
			if(info != null){
				mViewHolder.tv_sign.setText(info.msg);
				// info.time is multiplied by 1000L, treating it as seconds. The long literal makes
				// the product long, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms without int
				// overflow.
				mViewHolder.tv_time.setText(getTime(info.time*1000L));
			}
			return convertView;
		}
	}
}
