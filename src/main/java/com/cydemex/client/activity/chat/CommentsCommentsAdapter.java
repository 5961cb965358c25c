/*
 * Binds the reply list to rows, one comments_item_item_left view each, recycling views through a
 * ViewHolder kept in the view's tag. Each row shows the reply's text, its author's name and
 * avatar, the time and the reply count. The first row also shows the total number of entries in
 * the list.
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

public class CommentsCommentsAdapter extends BaseAdapter {
    List<CommentInfo> mProjectList = new ArrayList<CommentInfo>();
    private BaseActivity mActivity;
    private LayoutInflater mInflater;

    /**
     * Keeps a reference to the caller's list rather than a copy, so entries the activity adds show
     * up once the adapter is notified.
     */
    public CommentsCommentsAdapter(BaseActivity mActivity, List<CommentInfo> projectList) {
        super();
        this.mActivity = mActivity;
        mInflater = LayoutInflater.from(mActivity);
        this.mProjectList = projectList;
    }

    /**
     * The activity passes back the same list it already shares, so this call mostly serves to
     * trigger notifyDataSetChanged and redraw the rows.
     */
    public void setProjectList(List<CommentInfo> mProjectList) {
        this.mProjectList = mProjectList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentInfo commentInfo = mProjectList.get(position);
        long dateMilliseconds = commentInfo.hftime;
        String comment_id = commentInfo.pro_comment_id;
        // hftime is stored in seconds; multiplying by 1000 gives the milliseconds TimeUtil
        // expects.
        String date = TimeUtil.getChatTime(dateMilliseconds*1000);
        String message = commentInfo.content;
        String uname = commentInfo.uname;
        String userid = commentInfo.userid;
        String imageUrl = commentInfo.tx;
        int total = commentInfo.total;

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comments_item_item_left,
                    null);
            holder = buildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Clears any compound drawables and makes the text visible, because a recycled view may
        // carry state from the row it last showed.
        holder.content
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.content.setVisibility(View.VISIBLE);

        TextPaint paint = holder.content.getPaint();
        float fontHeight = paint.getFontMetrics(null);
        holder.content.setText(ConstantUtil.convertNormalStringToSpannableString(mActivity,message, true,fontHeight));
        // The count line appears only on the first row. It counts every entry, temporary ones
        // included, so three entries format as 3.
        holder.commentsConut.setVisibility(position > 0 ? View.GONE : View.VISIBLE);
        holder.commentsConut.setText(String.format(mActivity.getString(R.string.comments_count), mProjectList.size()));
        holder.replyTv.setText(String.format(mActivity.getString(R.string.reply_count),total));
        holder.time.setText(date);
        holder.memName.setText(uname);

        // A new options object is built for each bound row; the stub, empty and failure cases all
        // show the default avatar.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_mine_avator_default) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_mine_avator_default) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_mine_avator_default) //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
                .build();

        ImageLoader.getInstance().displayImage(imageUrl,holder.avatar , options);
        return convertView;
    }

    private ViewHolder buildHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.content = (TextView) convertView
                .findViewById(R.id.textView2);
        holder.time = (TextView) convertView.findViewById(R.id.datetime);
        holder.avatar = (RoundImageView) convertView
                .findViewById(R.id.icon);
        holder.memName = (TextView) convertView
                .findViewById(R.id.memname);
        holder.replyTv = (TextView) convertView
                .findViewById(R.id.reply_tv);
        holder.commentsConut = (TextView) convertView
                .findViewById(R.id.comments_conut);
        return holder;
    }

    private static class ViewHolder {
        TextView content;
        TextView time;
        RoundImageView avatar;
        TextView memName,commentsConut,replyTv;
    }

    @Override
    public int getCount() {
        return mProjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProjectList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when entries are inserted in front
        // of it.
        return position;
    }

}
