/*
 * Renders project comments in one left-hand row layout and reuses recycled views through a
 * ViewHolder. Each row shows the author, avatar, text, time and reply count. The first row also
 * shows a header with the total number of comments loaded. hftime is always read as seconds. The
 * list reference is shared with CommentsActivity, and setProjectList only swaps the reference and
 * asks for a redraw.
 */
package com.cydemex.client.activity.chat;

import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.CommentInfo;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.TimeUtil;
import com.cydemex.client.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the constructor argument, so the initial empty list is only a default.
	 */
	List<CommentInfo> mProjectList = new ArrayList<CommentInfo>();

	public CommentsAdapter(BaseActivity activity, List<CommentInfo> projectList) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
		this.mProjectList = projectList;
	}
	
	public void setProjectList(List<CommentInfo> projects) {
		mProjectList = projects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProjectList.size();
	}

	@Override
	public Object getItem(int i) {
		return mProjectList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CommentInfo commentInfo = mProjectList.get(position);
		String userid = commentInfo.userid;
		long dateMilliseconds = commentInfo.hftime;
		String pro_comment_id = commentInfo.pro_comment_id;  
		// hftime is treated as seconds for every row, including local placeholders. For example,
		// 1,500 is formatted as 1,500,000 ms.
		dateMilliseconds *= 1000;
        String date = TimeUtil.getChatTime(dateMilliseconds);
        String message = commentInfo.content;
        String uname = commentInfo.uname;
        String imageUrl = commentInfo.tx;
        int total = commentInfo.total;
        

		// Only one layout is used, so a recycled view and its holder can be reused as they are.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.comments_item_left, null);
			holder = buildHolder(convertView);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
        }

        // Resets any drawables and visibility that a recycled view may still carry before the new
        // text is set.
        holder.content.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        holder.content.setVisibility(View.VISIBLE);
        TextPaint paint = holder.content.getPaint();
        float fontHeight = paint.getFontMetrics(null);
        holder.content.setText(ConstantUtil.convertNormalStringToSpannableString(mActivity, message, true, fontHeight));
        // Only the first row shows the count header. Setting GONE on the other rows also clears it
        // from recycled views that once held position 0.
        if (position == 0) {
        	holder.commentsConut.setVisibility(View.VISIBLE);
        } else {
        	holder.commentsConut.setVisibility(View.GONE);
        }
        // The count is the size of the loaded list, including any placeholder rows. For example,
        // 20 fetched comments plus one just posted show 21.
        holder.commentsConut.setText(String.format(mActivity.getString(R.string.comments_count), mProjectList.size()));
        // Shows the number of replies to this comment, taken from CommentInfo.total. Placeholders
        // show 0.
        holder.replyTv.setText(String.format(mActivity.getString(R.string.reply_count), total));
        holder.time.setText(date);
        holder.memName.setText(uname);
        // Avatars use the same default image as their placeholder, for empty URLs and on failure,
        // with memory and disk caching.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_mine_avator_default)
				.showImageForEmptyUri(R.drawable.ic_mine_avator_default)
				.showImageOnFail(R.drawable.ic_mine_avator_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(imageUrl, holder.avatar, options);

		return convertView;
	}
	
	/**
	 * Looks up the six child views once, so getView can skip findViewById when a row is recycled.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.content = (TextView) convertView.findViewById(R.id.textView2);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.avatar = (RoundImageView) convertView.findViewById(R.id.icon);
		holder.memName = (TextView) convertView.findViewById(R.id.memname);
		holder.replyTv = (TextView) convertView.findViewById(R.id.reply_tv);
		holder.commentsConut = (TextView) convertView.findViewById(R.id.comments_conut);
		return holder;
	}

	private static class ViewHolder {
		TextView content;
		TextView time;
		RoundImageView avatar;
		TextView memName;
		TextView replyTv;
		TextView commentsConut;
	}

}
