/*
 * Turns a list of CommentInfo messages into chat bubbles. Rows sent by the logged-in user use the
 * right-hand layout and all others use the left-hand one. The constructor's type decides two
 * things: how the stored timestamp is read, and how the sender id is matched against the "userid"
 * preference. Callers swap in a new list through setProjectList, which also tells the list view to
 * redraw. Each row shows its time label only when its formatted time differs from that of the row
 * above it.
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
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.TimeUtil;
import com.cydemex.client.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	List<CommentInfo> mProjectList = new ArrayList<CommentInfo>();
	/**
	 * Chat mode passed in by the caller and compared with CommentsActivity.CHAT_DISCUSSION_GROUP.
	 * It changes both the timestamp unit and the sender-id format.
	 */
	private int type;

	public ChatAdapter(BaseActivity activity, List<CommentInfo> projectList, int type) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
		this.type = type;
		mProjectList = projectList;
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
		View view;
		ViewHolder holder = null;
		CommentInfo commentInfo = mProjectList.get(position);
		long dateMilliseconds = commentInfo.hftime;
		String pro_comment_id = commentInfo.pro_comment_id;  
		// Outside the discussion group, hftime is stored in seconds and is scaled to milliseconds
		// before formatting. For example, a value of 1,500 becomes 1,500,000. Discussion-group
		// times are passed to TimeUtil unchanged.
		if (type != CommentsActivity.CHAT_DISCUSSION_GROUP) {
			dateMilliseconds *= 1000;
		}
        String date = TimeUtil.getChatTime(dateMilliseconds);
        String message = commentInfo.content;
        String uname = commentInfo.uname;
        String fromId = commentInfo.userid;
        String imageUrl = commentInfo.tx;
        
        String mineUserId = PreferenceUtils.getPrefString(mActivity, "userid", "");
        
        boolean from_me = false;
        // In the discussion group, sender ids carry a "_jmessage" suffix. For example, a stored
        // user id of "42" matches only a fromId of "42_jmessage". In the other modes the ids must
        // be equal. An empty preference never matches a non-empty id.
        if (type == CommentsActivity.CHAT_DISCUSSION_GROUP) {
        	from_me = (mineUserId + "_jmessage").equals(fromId);
        } else {
        	from_me = mineUserId.equals(fromId);
        }

		// The layout depends on the sender, so both branches inflate a fresh left or right view. A
		// fresh holder is then bound to that view, so a recycled view of the wrong side is never
		// reused.
		if (convertView == null) {

			if (from_me) {
				view = mInflater.inflate(R.layout.chat_item_right, parent, false);
				
			} else {
				view = mInflater.inflate(R.layout.chat_item_left, null);
			}
			holder = buildHolder(view);
			view.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
			if (from_me) {
				view = mInflater.inflate(R.layout.chat_item_right, parent, false);
			} else {
				view = mInflater.inflate(R.layout.chat_item_left, null);
			}
			holder = buildHolder(view);
			view.setTag(holder);
        }

        // Clears any compound drawables and forces the text visible, resetting these settings
        // before the content is filled in.
        holder.content.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        holder.content.setVisibility(View.VISIBLE);
        TextPaint paint = holder.content.getPaint();
        // getFontMetrics(null) returns the font's recommended line spacing. That height is passed
        // on so the spannable conversion can size its inline images to the text.
        float fontHeight = paint.getFontMetrics(null);
        holder.content.setText(ConstantUtil.convertNormalStringToSpannableString(mActivity, message, true, fontHeight));
        holder.time.setText(date);
        // The first row always shows its time. Later rows hide it when the formatted time equals
        // that of the previous row, after the same seconds-to-milliseconds scaling. So two
        // messages that fall in the same displayed time show only one label.
        if (position == 0) {
        	holder.time.setVisibility(View.VISIBLE);
        } else {
        	CommentInfo comentInfo = mProjectList.get(position - 1);
        	long compareTime = comentInfo.hftime;
        	if (type != CommentsActivity.CHAT_DISCUSSION_GROUP) {
        		compareTime *= 1000;
            }
        	String comptateTimeString = TimeUtil.getChatTime(compareTime);
        	if (date.equals(comptateTimeString)) {
        		holder.time.setVisibility(View.GONE);
        	} else {
        		holder.time.setVisibility(View.VISIBLE);
        	}
        }
        holder.memName.setText(uname);
        // Every avatar uses the default image as its placeholder, for an empty URL and on failure,
        // with both memory and disk caching on.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_mine_avator_default)
				.showImageForEmptyUri(R.drawable.ic_mine_avator_default)
				.showImageOnFail(R.drawable.ic_mine_avator_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(imageUrl, holder.avatar, options);

		return view;
	}
	
	/**
	 * Looks up the four child views once, so they can be kept in the row's tag.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.content = (TextView) convertView.findViewById(R.id.textView2);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.avatar = (RoundImageView) convertView.findViewById(R.id.icon);
		holder.memName = (TextView) convertView.findViewById(R.id.memname);
		return holder;
	}

	private static class ViewHolder {
		TextView content;
		TextView time;
		RoundImageView avatar;
		TextView memName;
	}

}
