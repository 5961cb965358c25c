/*
 * Area record holding a name, a numeric id and a pinyin string. It is built from JSON, or after
 * parceling through the three-argument constructor; the parcel layout of string, int, string is
 * shared by writeToParcel and createFromParcel.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AreaInfo implements Parcelable {
	public String ctname;
	public int id;
	public String pinyin;

	public static AreaInfo createFromCursor(Cursor cursor) {
		return null;
	}

	/**
	 * The key "py" fills pinyin. Missing keys yield "" or 0.
	 */
	public static AreaInfo createFromJson(JSONObject o) {
		AreaInfo info = new AreaInfo();
		info.ctname = o.optString("ctname");
		info.id = o.optInt("id");
		info.pinyin = o.optString("py");
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ctname);
		dest.writeInt(id);
		dest.writeString(pinyin);
	}

	public static final Creator<AreaInfo> CREATOR = new Creator<AreaInfo>() {

		@Override
		public AreaInfo[] newArray(int size) {
			return new AreaInfo[size];
		}

		@Override
		public AreaInfo createFromParcel(Parcel source) {
			// Values are read into locals in write order before the constructor call, since each
			// read consumes the next slot in the parcel.
			String ctname = source.readString();
			int id = source.readInt();
			String pinyin = source.readString();
			return new AreaInfo(ctname, id, pinyin);
		}
	};

	public AreaInfo(String ctname, int id, String py) {
		this.ctname = ctname;
		this.id = id;
		this.pinyin = py;
	}

	/**
	 * createFromJson needs this no-arg constructor and sets the fields after creation.
	 */
	public AreaInfo() {

	}
}
