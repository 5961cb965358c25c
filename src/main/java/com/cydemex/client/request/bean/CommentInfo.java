/*
 * Holds one comment on a reading-list entry, so that Android can flatten it into a Parcel and
 * rebuild it. writeToParcel writes the seven fields in a fixed order, and CREATOR.createFromParcel
 * reads them back in that same order into the constructor. The two sequences must stay aligned
 * whenever a field is added, removed or reordered. toString prints every field on one line for
 * logging.
 */
package com.cydemex.client.request.bean;

import android.os.Parcel;
import android.os.Parcelable;

// 阅读列表评论
public class CommentInfo implements Parcelable {
	/**
	 * Stores each argument in its field with no checks. Null strings stay null, and the Parcel
	 * round trip keeps them null through writeString and readString.
	 */
	public CommentInfo(String comment_id, String comment_user_id, String comment_user_name,
			long comment_time, String comment_content, String rprj_order_user_id, String rprj_order_user_name) {
		this.comment_id = comment_id;
		this.comment_user_id = comment_user_id;
		this.comment_user_name = comment_user_name;
		this.comment_time = comment_time;
		this.comment_content = comment_content;
		this.rprj_order_user_id = rprj_order_user_id;
		this.rprj_order_user_name = rprj_order_user_name;
	}

	public String	comment_id;				// 评论ID
	public String	comment_user_id;		// 评论者ID
	public String	comment_user_name;		// 评论者用户名
	public long		comment_time;			// 评论时间
	public String	comment_content;		// 评论内容
	public String	rprj_order_user_id;		// 回复评论ID
	public String	rprj_order_user_name;	// 回复评论用户名

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(comment_id);
		dest.writeString(comment_user_id);
		dest.writeString(comment_user_name);
		// comment_time is the only field that is not a string. It uses writeLong and must be
		// matched by readLong at the fourth position in createFromParcel.
		dest.writeLong(comment_time);
		dest.writeString(comment_content);
		dest.writeString(rprj_order_user_id);
		dest.writeString(rprj_order_user_name);
	}

	public static final Parcelable.Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
		@Override
		public CommentInfo[] newArray(int size) {
			return new CommentInfo[size];
		}

		@Override
		public CommentInfo createFromParcel(Parcel source) {
			// Reads must follow the exact order of writeToParcel. A Parcel stores no field names,
			// so order alone decides which value lands in which field.
			String _comment_id = source.readString();
			String _comment_user_id = source.readString();
			String _comment_user_name = source.readString();
			long _comment_time = source.readLong();
			String _comment_content = source.readString();
			String _rprj_order_user_id = source.readString();
			String _rprj_order_user_name = source.readString();
			return new CommentInfo(_comment_id, _comment_user_id, _comment_user_name, _comment_time, _comment_content,
					_rprj_order_user_id, _rprj_order_user_name);
		}
	};

	@Override
	public String toString() {
		return "CommentInfo [comment_id=" + comment_id + ", comment_user_id=" + comment_user_id
				+ ", comment_user_name=" + comment_user_name + ", comment_time=" + comment_time
				+ ", comment_content=" + comment_content + ", rprj_order_user_id=" + rprj_order_user_id
				+ ", rprj_order_user_name=" + rprj_order_user_name + "]";
	}
}
