/*
 * Holds one message with its text, time, project id and type, loaded from a database row, a JSON
 * object, or a Parcel. The cursor path fills all four fields, while the JSON path sets only type,
 * time and project id.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MsgInfo implements Parcelable{

	public String msg;
	public long time;
	public String projid;
	public int type;
	
	public static MsgInfo createFromCursor(Cursor cursor){
		MsgInfo instance=new MsgInfo();
		instance.msg=cursor.getString(cursor.getColumnIndex("msg"));
		instance.type=cursor.getInt(cursor.getColumnIndex("type"));
		instance.time=cursor.getLong(cursor.getColumnIndex("time"));
		instance.projid=cursor.getString(cursor.getColumnIndex("projid"));
		return instance;
	}
	
	/**
	 * msg stays null on this path. A missing projid becomes an empty string, and a missing time or
	 * type becomes 0.
	 */
	public static MsgInfo createFromJson(JSONObject object){
		MsgInfo instance=new MsgInfo();
		instance.type=object.optInt("type");
		instance.time=object.optLong("time");
		instance.projid=object.optString("projid");
		return instance;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is msg, time, projid, type, and the CREATOR reads them back in the same order.
		dest.writeString(msg);
		dest.writeLong(time);
		dest.writeString(projid);
		dest.writeInt(type);
	}

	@Override
	public String toString() {
		return "MsgInfo [msg=" + msg + ", time=" + time + ", projid=" + projid
				+ ", type=" + type + "]";
	}
	
	public static final Parcelable.Creator<MsgInfo> CREATOR = new Creator<MsgInfo>() {

		@Override
		public MsgInfo[] newArray(int size) {
			return new MsgInfo[size];
		}

		@Override
		public MsgInfo createFromParcel(Parcel source) {
			MsgInfo instance=new MsgInfo();
			instance.msg=source.readString();
			instance.time=source.readLong();
			instance.projid=source.readString();
			instance.type=source.readInt();
			return instance;
		}
	};
}
