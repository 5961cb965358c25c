/*
 * One account transaction parsed from JSON with short keys, all kept as strings, and parceled in
 * the order time, money, mark, type, cid. createFromJson normalises the amount and the remark, so
 * readers get "0.00" or "" instead of an empty or literal "null" value.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 帐户流水信息
 */
public class CashflowInfo implements Parcelable {
	public String time;
	public String money;
	public String mark;
	public String type;
	public String cid;

	public static CashflowInfo createFromCursor(Cursor cursor) {
		return null;
	}

	public static CashflowInfo createFromJson(JSONObject o) {
		CashflowInfo info = new CashflowInfo();
		info.time = o.optString("ti");
		info.money = o.optString("jy");
		// optString returns "" for a missing key and the text "null" for a JSON null, and both
		// become "0.00". For example, {"jy":null} gives money "0.00", while {"jy":"12.50"} keeps
		// "12.50".
		if (info.money == null || info.money.isEmpty() || info.money.equals("null"))
			info.money = "0.00";
		info.mark = o.optString("re");
		// Same normalisation for the remark, but to an empty string.
		if (info.mark == null || info.mark.isEmpty() || info.mark.equals("null"))
			info.mark = "";
		info.type = o.optString("ty");
		info.cid = o.optString("cid");
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeString(money);
		dest.writeString(mark);
		dest.writeString(type);
		dest.writeString(cid);
	}

	public static final Creator<CashflowInfo> CREATOR = new Creator<CashflowInfo>() {

		@Override
		public CashflowInfo[] newArray(int size) {
			return new CashflowInfo[size];
		}

		@Override
		public CashflowInfo createFromParcel(Parcel source) {
			CashflowInfo info = new CashflowInfo();
			info.time = source.readString();
			info.money = source.readString();
			info.mark = source.readString();
			info.type = source.readString();
			info.cid = source.readString();
			return info;
		}
	};

	@Override
	public String toString() {
		return "CashflowInfo [time=" + time + ", money=" + money + ", mark="
				+ mark + ", type=" + type + "]";
	}
}
