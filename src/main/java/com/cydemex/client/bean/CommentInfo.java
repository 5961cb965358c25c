/*
 * A comment parsed from JSON and parceled between components. createFromJson leaves isTemMsg
 * false. The parcel holds five strings, the long hftime, the int total, and then isTemMsg as an
 * int. writeToParcel and createFromParcel must keep this order.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CommentInfo implements Parcelable {
	public String pro_comment_id;
	public String userid;
	public String uname;
	public String tx;
	public String content;
	public long hftime;
	public int total;
	public boolean isTemMsg;

	public static CommentInfo createFromCursor(Cursor cursor) {
		return null;
	}

	/**
	 * "cid" fills pro_comment_id and "uid" fills userid. Missing keys give "" or 0.
	 */
	public static CommentInfo createFromJson(JSONObject o) {
		CommentInfo info = new CommentInfo();
		info.pro_comment_id = o.optString("cid");
		info.total = o.optInt("total");
		info.uname = o.optString("uname");
		info.userid = o.optString("uid");
		info.tx = o.optString("tx");

		info.content = o.optString("content");
		info.hftime = o.optLong("hftime");
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pro_comment_id);
		dest.writeString(userid);
		dest.writeString(uname);
		dest.writeString(tx);
		dest.writeString(content);
		dest.writeLong(hftime);
		dest.writeInt(total);
		// The boolean travels as an int, 1 for true and 0 for false.
		dest.writeInt(isTemMsg ? 1 : 0);
	}

	public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {

		@Override
		public CommentInfo[] newArray(int size) {
			return new CommentInfo[size];
		}

		@Override
		public CommentInfo createFromParcel(Parcel source) {
			CommentInfo info = new CommentInfo();
			info.pro_comment_id = source.readString();
			info.userid = source.readString();
			info.uname = source.readString();
			info.tx = source.readString();
			info.content = source.readString();
			info.hftime = source.readLong();
			info.total = source.readInt();
			// Only 1 reads as true, matching the values written by writeToParcel.
			int tem = source.readInt();
			info.isTemMsg = tem == 1;
			return info;
		}
	};

	@Override
	public String toString() {
		// Returns an empty string, so printing or logging a CommentInfo shows none of its fields.
		return "";
	}

}
