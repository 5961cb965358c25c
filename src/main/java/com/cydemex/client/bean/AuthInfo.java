/*
 * Holds a user's authentication state parsed from one JSON object and passed between components as
 * a Parcelable. The parcel layout is one string, three ints, two strings, then a long.
 * writeToParcel and createFromParcel must keep that exact sequence, so a new field has to be added
 * at the same position in both.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 用户认证信息
 */
public class AuthInfo implements Parcelable {
	public String userName;
	public int type;
	public int userStatus;
	public int istzr;
	public String iccard;
	public String messg;
	public long mess_time;


	public static AuthInfo createFromCursor(Cursor cursor) {
		return null;
	}

	/**
	 * Numeric fields default to 0 and strings to "" when keys are missing. mess_time uses optLong,
	 * so a value beyond int range is kept whole.
	 */
	public static AuthInfo createFromJson(JSONObject o) {
		AuthInfo info = new AuthInfo();
		info.userName = o.optString("uname");
		info.type = o.optInt("user_type");
		info.userStatus = o.optInt("user_status");
		info.istzr = o.optInt("istzr");
		info.iccard = o.optString("iccard");
		info.messg = o.optString("messg");
		info.mess_time = o.optLong("mess_time");
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeInt(type);
		dest.writeInt(userStatus);
		dest.writeInt(istzr);
		dest.writeString(iccard);
		dest.writeString(messg);
		// mess_time must pair with readLong on the reading side; writing it as an int would
		// misalign the parcel.
		dest.writeLong(mess_time);
	}

	public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {

		@Override
		public AuthInfo[] newArray(int size) {
			return new AuthInfo[size];
		}

		@Override
		public AuthInfo createFromParcel(Parcel source) {
			AuthInfo info = new AuthInfo();
			info.userName = source.readString();
			info.type = source.readInt();
			info.userStatus = source.readInt();
			info.istzr = source.readInt();
			info.iccard = source.readString();
			info.messg = source.readString();
			info.mess_time = source.readLong();
			return info;
		}
	};

	@Override
	public String toString() {
		return "UserInfo [user_name=" + userName + ", type=" + type
				+ ", userStatus=" + userStatus + ", userStatus=" + userStatus
				+ ", istzr=" + istzr + "]";
	}
}
