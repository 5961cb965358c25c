/*
 * Profile of a featured investor made of five strings: id, name, position, image and introduction.
 * createFromJson maps server keys onto the fields one by one. The parcel stores the strings in
 * field order, and createFromParcel reads them into locals and passes them to the five-argument
 * constructor.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 投资达人数据
 *
 */
public class CommonInvesterInfo implements Parcelable {
	public String id;
	public String name;
	public String position;
	public String img;
	public String introduction;

	public static CommonInvesterInfo createFromCursor(Cursor cursor) {
		return null;
	}

	/**
	 * "uid" fills id, "tzrname" fills name, "zw" fills position, "headlogo" fills img and "jj"
	 * fills introduction. A missing key gives "".
	 */
	public static CommonInvesterInfo createFromJson(JSONObject o) {
		CommonInvesterInfo info = new CommonInvesterInfo();
		info.id = o.optString("uid");
		info.name = o.optString("tzrname");
		info.position = o.optString("zw");
		info.img = o.optString("headlogo");
		info.introduction = o.optString("jj");
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(position);
		dest.writeString(img);
		dest.writeString(introduction);
	}

	public static final Creator<CommonInvesterInfo> CREATOR = new Creator<CommonInvesterInfo>() {

		@Override
		public CommonInvesterInfo[] newArray(int size) {
			return new CommonInvesterInfo[size];
		}

		@Override
		public CommonInvesterInfo createFromParcel(Parcel source) {
			// These reads must follow the write order. Every argument of the constructor is a
			// String, so swapping two locals in the call would compile and silently exchange those
			// fields.
			String id = source.readString();
			String name = source.readString();
			String position = source.readString();
			String img = source.readString();
			String introduction = source.readString();
			return new CommonInvesterInfo(id, name, position,img, introduction);
		}
	};

	public CommonInvesterInfo(String id, String name, String position, String img,
			String introduction) {
		this.id = id;
		this.name = name;
		this.position = position;
		this.img = img;
		this.introduction = introduction;
	}
	/**
	 * createFromJson needs this constructor, because declaring the five-argument one removes
	 * Java's implicit default constructor.
	 */
	public CommonInvesterInfo() {
	}

	@Override
	public String toString() {
		return "CommonInvesterInfo [id=" + id + ", name=" + name
				+ ", position=" + position + ", img=" + img
				+ ", introduction=" + introduction + "]";
	}

}
