/*
 * Holds one purchasable reward item: id, name, price text, description, stock counts, expected
 * time and return, per-person limit and step type. createFromJson maps server keys onto most
 * fields but leaves rprjId null and rprjSyrs 0. createFromCursor returns an instance with every
 * field at its default. writeToParcel and createFromParcel carry thirteen values in one fixed
 * order.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 众筹项目的详细商品信息
 */
public class RewardProjectGoodInfo implements Parcelable {

	public String rprjId;
	public String rprjGoodId; // 商品Id
	public String rprjGoodName;// 商品名称
	public String rprjGoodPrice; // 原价
	public String rprjGoodDescription; // 商品描述
	public int rprjGoodTotalItem; // 商品总数
	public int rprjGoodCurrentItem; // 商品已经预定的件数
	public int rprjSyrs;// 商品剩余数量
	public String rprjYjsj;// 项目预计时间
	public String rprjYjfy;// 项目预计返利
	public int rprjMrxg;//每人限购
	public int rprjStepType;
	public static RewardProjectGoodInfo createFromCursor(Cursor cursor) {
		RewardProjectGoodInfo instance = new RewardProjectGoodInfo();
		return instance;
	}

	/**
	 * The price stays a string as the server sent it, so "cost": "99.00" is stored as "99.00".
	 * Missing string keys become empty strings, and missing counts become 0.
	 */
	public static RewardProjectGoodInfo createFromJson(JSONObject object) {
		RewardProjectGoodInfo instance = new RewardProjectGoodInfo();
		instance.rprjGoodId = object.optString("sid");
		instance.rprjGoodName = object.optString("title");
		instance.rprjGoodPrice = object.optString("cost");
		instance.rprjGoodDescription=object.optString("js");
		instance.rprjYjsj = object.optString("yjsj");
		instance.rprjYjfy = object.optString("yjfy");
		instance.rprjGoodTotalItem = object.optInt("num");
		instance.rprjGoodCurrentItem = object.optInt("ydrs");
		instance.rprjMrxg=object.optInt("mrxg");
		instance.rprjStepType=object.optInt("steptype");
		return instance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The reader takes the same thirteen values in the same order, including the description
		// string written a second time after rprjSyrs. Adding or removing a write without the
		// matching read shifts every later field.
		dest.writeString(rprjId);
		dest.writeString(rprjGoodId);
		dest.writeString(rprjGoodName);
		dest.writeString(rprjGoodPrice);
		dest.writeString(rprjGoodDescription);
		dest.writeInt(rprjGoodTotalItem);
		dest.writeInt(rprjGoodCurrentItem);
		dest.writeInt(rprjSyrs);
		dest.writeString(rprjGoodDescription);
		dest.writeString(rprjYjsj);
		dest.writeString(rprjYjfy);
		
		dest.writeInt(rprjMrxg);
		dest.writeInt(rprjStepType);
	}

	public static final Parcelable.Creator<RewardProjectGoodInfo> CREATOR = new Creator<RewardProjectGoodInfo>() {

		@Override
		public RewardProjectGoodInfo[] newArray(int size) {
			return new RewardProjectGoodInfo[size];
		}

		@Override
		public RewardProjectGoodInfo createFromParcel(Parcel source) {
			RewardProjectGoodInfo instance = new RewardProjectGoodInfo();
			instance.rprjId = source.readString();
			instance.rprjGoodId = source.readString();
			instance.rprjGoodName = source.readString();
			instance.rprjGoodPrice = source.readString();
			instance.rprjGoodDescription = source.readString();
			instance.rprjGoodTotalItem = source.readInt();
			instance.rprjGoodCurrentItem = source.readInt();
			instance.rprjSyrs = source.readInt();
			// This second description read takes the value written after rprjSyrs and replaces the
			// one read earlier.
			instance.rprjGoodDescription = source.readString();
			instance.rprjYjsj = source.readString();
			instance.rprjYjfy = source.readString();
			instance.rprjMrxg=source.readInt();
			instance.rprjStepType=source.readInt();
			return instance;
		}
	};

	@Override
	public String toString() {
		return "ReturnProjectGoodInfo [rprj_id=" + rprjId + ", rprj_good_id="
				+ rprjGoodId + ", rprj_good_name=" + rprjGoodName
				+ ", rprj_good_price=" + rprjGoodPrice
				+ ", rprj_good_total_item=" + rprjGoodTotalItem
				+ ", rprj_good_current_item=" + rprjGoodCurrentItem
				+ ", rprj_good_description=" + rprjGoodDescription + "]";
	}

}
