/*
 * Adapter for the investor list. Each row shows a CommonInvesterInfo's name, position and photo.
 * getView keeps the row's view holder under tag_first and the bound item under tag_second, which
 * the activity's item click handler reads. The list is held by reference and swapped through the
 * setter, so callers must call notifyDataSetChanged afterwards.
 */
package com.cydemex.client.activity.investor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.bean.CommonInvesterInfo;

import java.util.List;

public class InvestorBaseAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied. getCount and getItem read it directly, so it must not be
	 * null.
	 */
	private List<CommonInvesterInfo> mCommonInvesterInfoList;
	private Context mContext;

	public InvestorBaseAdapter(Context mContext,
			List<CommonInvesterInfo> mCommonInvesterInfoList) {
		this.mContext = mContext;
		this.mCommonInvesterInfoList = mCommonInvesterInfoList;
	}

	/**
	 * Only swaps the reference; it does not refresh the list view.
	 */
	public void setommonInvesterInfoList(
			List<CommonInvesterInfo> mCommonInvesterInfoList) {
		this.mCommonInvesterInfoList = mCommonInvesterInfoList;
	}

	@Override
	public int getCount() {
		return mCommonInvesterInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommonInvesterInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered, and its holder is stored under
		// tag_first for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.investor_list_item, null);
			convertView.setTag(R.id.tag_first, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
		}
		CommonInvesterInfo mCommonInvesterInfo = (CommonInvesterInfo) getItem(position);

		// The tag is set on every bind, so a recycled row always carries the item it currently
		// shows.
		convertView.setTag(R.id.tag_second, mCommonInvesterInfo);

		viewHolder.mName = (TextView) convertView.findViewById(R.id.name);
		viewHolder.mJob = (TextView) convertView.findViewById(R.id.job);

		viewHolder.mAreasOfConcern = (TextView) convertView
				.findViewById(R.id.areas_of_concern);
		viewHolder.mConcernedAreas = (TextView) convertView
				.findViewById(R.id.concerned_areas);

		viewHolder.mPhoto = (ImageView) convertView.findViewById(R.id.photo);

		// A null name or the literal string "null" is shown as empty text.
		if (mCommonInvesterInfo.name != null
				&& !"null".equals(mCommonInvesterInfo.name)) {
			viewHolder.mName.setText(mCommonInvesterInfo.name);
		} else {
			viewHolder.mName.setText("");
		}
		if (mCommonInvesterInfo.position != null
				&& !"null".equals(mCommonInvesterInfo.position)) {
			viewHolder.mJob.setText(mCommonInvesterInfo.position);
		} else {
			viewHolder.mJob.setText("");
		}
		// The default avatar appears while loading, for an empty URI and on failure, and the
		// images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_mine_avator_default1) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_mine_avator_default1) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_mine_avator_default1) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();

		ImageLoader.getInstance().displayImage(mCommonInvesterInfo.img,
				viewHolder.mPhoto, options);

		return convertView;
	}

	public static class ViewHolder {
		TextView mName;
		TextView mJob;
		TextView mAreasOfConcern;
		TextView mConcernedAreas;
		ImageView mPhoto;
	}

}
