/*
 * Holds a user's profile: login id, names, contact data, avatar and several integer flags.
 * Instances come from a server JSON object, from the eleven-argument constructor, or from a
 * Parcel. The Parcel format is positional and follows the constructor's argument order, not the
 * order in which fields are declared, so writeToParcel, createFromParcel and the constructor must
 * change together.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserInfo implements Parcelable {

	public static final int NO_REAL_NAME_AUTH = 0;
	public static final int REAL_NAME_AUTH = 1;

	public String userId;

	public String userName;

	public String phoneNumber;

	public String address;

	public String userCover;

	/**
	 * 暂时用来记录是否实名认证。虽然字段名是status
	 */
	public int userStatus;

	public int istzr;

	public int type;

	public String nick;

	public long regtime;

	public int ispaypass;

	public UserInfo() {
	}

	public static UserInfo createFromCursor(Cursor c) {
		UserInfo response = null;
		return response;
	}

	public static UserInfo createFromJson(JSONObject js) {
		UserInfo u = new UserInfo();
		// JSON keys differ from field names, e.g. "loginname" fills userId and "head" fills
		// userCover; optString gives an empty string for any missing key.
		u.userId = js.optString("loginname");
		u.userName = js.optString("uname");
		u.phoneNumber = js.optString("user_phone");
		u.address = js.optString("address");
		u.userCover = js.optString("head");
		// Missing or non-numeric keys become 0 through optInt and optLong.
		u.userStatus = js.optInt("user_status");
		u.type = js.optInt("type");
		u.istzr = js.optInt("istzr");

		u.nick = js.optString("nick");
		u.regtime = js.optLong("regtime");
		u.ispaypass = js.optInt("ispaypass");
		return u;
	}

	/**
	 * nick is the third argument, after user_name, matching the Parcel order; has_auth is stored
	 * in userStatus.
	 */
	public UserInfo(String user_account, String user_name, String nick, String phone_number, String address, String user_cover, int has_auth, int istzr, int type, long regtime, int ispaypass) {
		this.userId = user_account;
		this.userName = user_name;
		this.phoneNumber = phone_number;
		this.address = address;
		this.userCover = user_cover;
		this.userStatus = has_auth;
		this.istzr = istzr;
		this.type = type;
		this.nick = nick;
		this.regtime = regtime;
		this.ispaypass = ispaypass;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel format writes six strings, then userStatus, istzr and type as ints, regtime
		// as a long, and ispaypass as an int; createFromParcel reads them back in this same order.
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(nick);
		dest.writeString(phoneNumber);
		dest.writeString(address);
		dest.writeString(userCover);
		dest.writeInt(userStatus);
		dest.writeInt(istzr);
		dest.writeInt(type);
		dest.writeLong(regtime);
		dest.writeInt(ispaypass);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel source) {
			// The reads mirror writeToParcel one for one; the local names then feed the
			// constructor in its argument order.
			String _user_account = source.readString();
			String _user_name = source.readString();
			String _nick = source.readString();

			String _phone_number = source.readString();
			String _address = source.readString();
			String _user_cover = source.readString();
			int _has_auth = source.readInt();
			int _istzr = source.readInt();
			int _type = source.readInt();
			long _regtime = source.readLong();
			int _ispaypass = source.readInt();

			return new UserInfo(_user_account, _user_name, _nick, _phone_number, _address, _user_cover, _has_auth, _istzr, _type, _regtime, _ispaypass);
		}
	};

	@Override
	public String toString() {
		// Only the first six fields appear here; nick, istzr, type, regtime and ispaypass are left
		// out of the text.
		return "UserInfo [user_account=" + userId + ", user_name=" + userName + ", phone_number=" + phoneNumber + ", address=" + address + ", user_cover=" + userCover + ", userStatus=" + userStatus + "]";
	}

}
