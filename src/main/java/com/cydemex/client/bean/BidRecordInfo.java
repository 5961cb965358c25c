/*
 * One bid in a bid history, parsed from JSON and parceled as four strings followed by a long. The
 * order bId, bName, personId, bMoney, bTime must match between writeToParcel and createFromParcel.
 */
package com.cydemex.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 投标记录信息
 */
public class BidRecordInfo implements Parcelable {
	public String bId;
	public String bName;
	public String personId;
	public String bMoney;
	public long bTime;

	/**
	 * Only four fields come from JSON, so bId stays null here. Parcel's writeString and readString
	 * carry null through unchanged. The amount stays as text under "amount", and "ttime" is read
	 * with optLong, giving 0 when absent.
	 */
	public static BidRecordInfo createFromJson(JSONObject o) {
		BidRecordInfo info = new BidRecordInfo();
		info.bName = o.optString("name");
		info.personId = o.optString("uid");
		info.bMoney = o.optString("amount");
		info.bTime = o.optLong("ttime");
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bId);
		dest.writeString(bName);
		dest.writeString(personId);
		dest.writeString(bMoney);
		dest.writeLong(bTime);
	}

	public static final Creator<BidRecordInfo> CREATOR = new Creator<BidRecordInfo>() {

		@Override
		public BidRecordInfo[] newArray(int size) {
			return new BidRecordInfo[size];
		}

		@Override
		public BidRecordInfo createFromParcel(Parcel source) {
			BidRecordInfo info = new BidRecordInfo();
			info.bId = source.readString();
			info.bName = source.readString();
			info.personId = source.readString();
			info.bMoney = source.readString();
			info.bTime = source.readLong();
			return info;
		}
	};

	@Override
	public String toString() {
		return "BidRecordInfo [bId=" + bId + ", bName=" + bName + ", bMoney="
				+ bMoney + ", bTime=" + bTime + "]";
	}
}
