/*
 * Feeds a spinner with one text row per FilterInfo, showing its filterName, and uses the row
 * position as the item id. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.cydemex.client.activity.ebcf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.bean.FilterInfo;

import java.util.List;

public class SpinnerBaseAdapter extends BaseAdapter implements SpinnerAdapter{


	private Context mContext;
	private List<FilterInfo> mFilterInfoList;
	
	public SpinnerBaseAdapter(Context context,List<FilterInfo> filterInfoList){
		this.mContext = context;
		this.mFilterInfoList = filterInfoList;
	}
	
	/**
	 * Only swaps the list. No change notice is sent from here, and a null list makes getCount
	 * throw.
	 */
	public void setStockProjectBasicInfoList(List<FilterInfo> filterInfoList){
		this.mFilterInfoList = filterInfoList;
	}
	
	@Override
	public int getCount() {
		return mFilterInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilterInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout parameters from the root of the item
			// layout are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item_textview,null);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The text view is looked up on every call, even for a recycled row, so the holder saves
		// no lookup.
		viewHolder.filterName = (TextView) convertView.findViewById(R.id.spinner_item);
		FilterInfo stockProjectBasics = mFilterInfoList.get(position);
		
		// A null entry leaves a recycled row showing its previous name.
		if(stockProjectBasics != null){
		    viewHolder.filterName.setText(stockProjectBasics.filterName);
		}
		return convertView;
	}
	
	public static class ViewHolder{
		TextView filterName;
	}

}
