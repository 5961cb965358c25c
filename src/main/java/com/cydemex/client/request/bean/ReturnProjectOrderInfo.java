/*
 * Carries one subscription record of a reading-list item and makes it Parcelable so Android can
 * pass it through a Parcel. The record holds the item, the listed reward, the order, price,
 * quantity and subscriber. writeToParcel and CREATOR.createFromParcel mirror each other field by
 * field, with the price as a double and the count as an int placed between the strings. toString
 * lists every field for logs.
 */
package com.cydemex.client.request.bean;

import android.os.Parcel;
import android.os.Parcelable;

// 阅读列表认购
public class ReturnProjectOrderInfo implements Parcelable {
	/**
	 * Used both by callers and by createFromParcel. It stores every argument as given, with no
	 * range check on price or count.
	 */
	public ReturnProjectOrderInfo(String rprj_id, String rprj_good_id, String rprj_order_id,
			double rprj_order_price, int rprj_order_count, String rprj_order_user_id, String rprj_order_user_name) {
		this.rprj_id = rprj_id;
		this.rprj_good_id = rprj_good_id;
		this.rprj_order_id = rprj_order_id;
		this.rprj_order_price = rprj_order_price;
		this.rprj_order_count = rprj_order_count;
		this.rprj_order_user_id = rprj_order_user_id;
		this.rprj_order_user_name = rprj_order_user_name;
	}

	public String	rprj_id;			// 阅读列表项目ID
	public String	rprj_good_id;		// 回报项目上档ID
	public String	rprj_order_id;		// 认购ID
	public double	rprj_order_price;	// 支持价格
	public int		rprj_order_count;	// 认购数量
	public String	rprj_order_user_id;	// 认购人ID
	public String	rprj_order_user_name;// 认购人用户名

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rprj_id);
		dest.writeString(rprj_good_id);
		dest.writeString(rprj_order_id);
		// Price and count are primitives, so they use writeDouble and writeInt. readDouble and
		// readInt at the fourth and fifth positions in createFromParcel must match them.
		dest.writeDouble(rprj_order_price);
		dest.writeInt(rprj_order_count);
		dest.writeString(rprj_order_user_id);
		dest.writeString(rprj_order_user_name);
	}

	public static final Parcelable.Creator<ReturnProjectOrderInfo> CREATOR = new Creator<ReturnProjectOrderInfo>() {
		@Override
		public ReturnProjectOrderInfo[] newArray(int size) {
			return new ReturnProjectOrderInfo[size];
		}

		@Override
		public ReturnProjectOrderInfo createFromParcel(Parcel source) {
			// Reads in the same order as the writes: three strings, a double, an int, then two
			// strings. A Parcel carries no field names, so reordering these lines would put values
			// into the wrong fields.
			String _rprj_id = source.readString();
			String _rprj_good_id = source.readString();
			String _rprj_order_id = source.readString();
			double _rprj_order_price = source.readDouble();
			int _rprj_order_count = source.readInt();
			String _rprj_order_user_id = source.readString();
			String _rprj_order_user_name = source.readString();
			return new ReturnProjectOrderInfo(_rprj_id, _rprj_good_id, _rprj_order_id, _rprj_order_price, _rprj_order_count, _rprj_order_user_id, _rprj_order_user_name);
		}
	};

	@Override
	public String toString() {
		return "ReturnProjectOrderInfo [rprj_id=" + rprj_id
				+ ", rprj_good_id=" + rprj_good_id + ", rprj_order_id=" + rprj_order_id
				+ ", rprj_order_price=" + rprj_order_price + ", rprj_order_count=" + rprj_order_count
				+ ", rprj_order_user_id=" + rprj_order_user_id + ", rprj_order_user_name=" + rprj_order_user_name + "]";
	}
}
