/*
 * Bank card record parsed from JSON and parceled as three strings and a long. The order bankName,
 * id, cardNum, time is shared by writeToParcel and createFromParcel.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 银行卡信息
 */
public class CardInfo implements Parcelable {
	public String bankName;
	public String id;
	public String cardNum;
	public long time;


	public static CardInfo createFromCursor(Cursor cursor) {
		return null;
	}

	/**
	 * "addtime" is read with optLong, giving 0 when the key is absent or not numeric. The card
	 * number is kept as text.
	 */
	public static CardInfo createFromJson(JSONObject o) {
		CardInfo info = new CardInfo();
		info.bankName = o.optString("bankname");
		info.id = o.optString("id");
		info.cardNum = o.optString("cardnum");
		info.time = o.optLong("addtime");
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bankName);
		dest.writeString(id);
		dest.writeString(cardNum);
		dest.writeLong(time);
	}

	public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {

		@Override
		public CardInfo[] newArray(int size) {
			return new CardInfo[size];
		}

		@Override
		public CardInfo createFromParcel(Parcel source) {
			CardInfo info = new CardInfo();
			info.bankName = source.readString();
			info.id = source.readString();
			info.cardNum = source.readString();
			info.time = source.readLong();
			return info;
		}
	};

	@Override
	public String toString() {
		return "CardInfo [bankName=" + bankName + ", id=" + id + ", cardNum="
				+ cardNum + ", time=" + time + "]";
	}
}
