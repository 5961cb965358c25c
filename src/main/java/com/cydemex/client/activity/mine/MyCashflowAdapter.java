/*
 * Renders CashflowInfo rows for the cash-flow list. initData swaps in the caller's list and
 * refreshes the view, and getView inflates the item layout only when no recycled row is supplied.
 * Each row's four TextViews are cached in a ViewHolder stored as the row's tag, so a reused row
 * skips findViewById.
 */
package com.cydemex.client.activity.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.cydemex.client.R;
import com.cydemex.client.bean.CashflowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金流水列表适配器
 * 
 */
@ContentView(R.layout.activity_my_wallet)
public class MyCashflowAdapter extends BaseAdapter {

	/**
	 * 上下文 提供获取系统服务 布局填充器
	 */
	private Context mContext;
	private LayoutInflater inflater;
	private List<CashflowInfo> mInfoList;

	public MyCashflowAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mInfoList = new ArrayList<CashflowInfo>();
	}

	/**
	 * 初始化数据
	 * 
	 * @param infos
	 */
	public void initData(List<CashflowInfo> infos) {
		// Keeps the caller's list itself, not a copy, so later appends by the activity show up
		// after the next notifyDataSetChanged.
		mInfoList = infos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public CashflowInfo getItem(int position) {
		return mInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id of their own; the position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// With no recycled row, it inflates one and caches its views in a new ViewHolder tag.
		if (convertView == null) {// 第一次创建
			ViewHolder viewHolder = new ViewHolder();

			// 布局填充器
			convertView = inflater.inflate(R.layout.activity_mycashflow_list_item, null);// 根据ID生成view对象
			((ViewHolder) viewHolder).time = (TextView) convertView
					.findViewById(R.id.tv_time);
			
			((ViewHolder) viewHolder).type = (TextView) convertView
					.findViewById(R.id.tv_type);
			
			((ViewHolder) viewHolder).price = (TextView) convertView
					.findViewById(R.id.tv_price);
			
			((ViewHolder) viewHolder).note = (TextView) convertView
					.findViewById(R.id.tv_note);

			// 如果设置了setTag集合 下次直接复用
			convertView.setTag(viewHolder);
		}

		// Every row comes from the branch above, so its tag is always a ViewHolder. The fields of
		// each row are then filled from the item at this position.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// 通过position获取到对应的bean对象
		CashflowInfo info = getItem(position);
		// 给条目内的TextView赋值
		viewHolder.time.setText(info.time);
		viewHolder.type.setText(info.type);
		viewHolder.price.setText(info.money);
		viewHolder.note.setText(info.mark);
		
		return convertView;
	}



	/**
	 * 效率优化ViewHolder 条目内的控件
	 * 
	 */
	class ViewHolder {
		TextView time, type, price, note;
	}
}
