/*
 * Holds the details of one reward order: product, amounts, logistics, a list of image strings and
 * a delivery address. createFromJson fills every field, except that the image list and the address
 * stay null when their keys are absent. createFromCursor returns an instance with all fields at
 * their defaults. In the parcel form, the image list is preceded by its own count and the address
 * is nested as a Parcelable. createFromParcel reads the same sequence back.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @function 订单的详情
 * 
 */
public class RewardOrderInfo implements Parcelable {

	public String sprjId;// 项目Id
	public String sprjName;// 项目名称
	public String sName;// 商品名称
	public String claimId;// 项目监理ID
	public double payy;// 原始金额
	public double payc;// 优惠金额
	public double scost;// 商品金额
	public int num;// 数量
	public int status;// 订单状态
	public long endpaytime;// 最晚付款时间
	public String exnum;// 物流号
	public int extype;// 物流状态
	public String exname;// 物流公司
	public long extime;// 物流更新时间

	public List<String> topicList;// 详情里面的图片列表
	public AddressInfo address;// 地址信息

	private RewardOrderInfo() {
	}

	public static RewardOrderInfo createFromCursor(Cursor cursor) {
		RewardOrderInfo instance = new RewardOrderInfo();

		return instance;
	}

	public static RewardOrderInfo createFromJson(JSONObject object) {
		RewardOrderInfo instance = new RewardOrderInfo();
		instance.sprjId = object.optString("projid");
		instance.claimId = object.optString("claim_id");
		instance.sprjName = object.optString("mterm_name");
		instance.sName = object.optString("sname");
		instance.payy = object.optDouble("payy");
		instance.payc = object.optDouble("payc");
		instance.scost = object.optDouble("scost");
		instance.num = object.optInt("num");

		// The list is created only when "tpic" is an array; otherwise topicList stays null. Any
		// element whose getString throws is skipped, so the list can end up shorter than the
		// array.
		JSONArray toppicArray = object.optJSONArray("tpic");
		if (toppicArray != null) {
			instance.topicList = new ArrayList<String>();
			for (int i = 0; i < toppicArray.length(); i++) {
				try {
					instance.topicList.add(toppicArray.getString(i));
				} catch (JSONException e) {
				}

			}
		}
		// endpaytime comes from the "stime" key.
		instance.endpaytime = object.optLong("stime");
		instance.status = object.optInt("status");
		// Reads the key "adress". address stays null when that key is missing or does not hold an
		// object.
		JSONObject obj = object.optJSONObject("adress");
		if (obj != null) {
			instance.address = AddressInfo.createFromJson(obj);
		}
		instance.exnum = object.optString("exnum");
		instance.extype = object.optInt("extype");
		instance.exname = object.optString("exname");
		instance.extime = object.optLong("extime");
		return instance;
	}

	public String toString() {
		return "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sprjId);
		dest.writeString(sprjName);
		dest.writeString(sName);
		dest.writeString(claimId);
		dest.writeDouble(payy);
		dest.writeDouble(payc);
		dest.writeDouble(scost);
		dest.writeInt(num);
		dest.writeInt(status);
		dest.writeLong(endpaytime);

		dest.writeString(exnum);
		dest.writeInt(extype);
		dest.writeString(exname);
		dest.writeLong(extime);

		// A count goes before the list so the reader knows whether a list follows. Null and empty
		// lists both write only 0, while three images write 3 and then the list.
		if (topicList != null && topicList.size() > 0) {
			dest.writeInt(topicList.size());
			dest.writeStringList(topicList);
		} else {
			dest.writeInt(0);
		}
		// writeParcelable also accepts a null address, and readParcelable returns it as null.
		dest.writeParcelable(address, flags);
	}

	public static final Parcelable.Creator<RewardOrderInfo> CREATOR = new Creator<RewardOrderInfo>() {

		@Override
		public RewardOrderInfo[] newArray(int size) {
			return new RewardOrderInfo[size];
		}

		@Override
		public RewardOrderInfo createFromParcel(Parcel source) {
			RewardOrderInfo instance = new RewardOrderInfo();
			instance.sprjId = source.readString();
			instance.sprjName = source.readString();
			instance.sName = source.readString();
			instance.claimId = source.readString();
			instance.payy = source.readDouble();
			instance.payc = source.readDouble();
			instance.scost = source.readDouble();
			instance.num = source.readInt();
			instance.status = source.readInt();
			instance.endpaytime = source.readLong();

			instance.exnum = source.readString();
			instance.extype = source.readInt();
			instance.exname = source.readString();
			instance.extime = source.readLong();

			// topicList is always a new list here, so a null list from JSON comes back as an empty
			// list after a parcel round trip.
			int topicCount = source.readInt();
			instance.topicList = new ArrayList<String>();
			if (topicCount > 0) {
				source.readStringList(instance.topicList);
			}
			instance.address = (AddressInfo) source
					.readParcelable(AddressInfo.class.getClassLoader());

			return instance;
		}
	};
}
