/*
 * Holds one delivery address. createFromJson fills it from a server JSON object, and the
 * Parcelable methods carry it between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the same six fields in the same order: five strings, then
 * the int flag.
 */
package com.cydemex.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AddressInfo implements Parcelable {
	public String addressId;
	public String name;
	public String phone;
	public String address;
	public String remark;
	public int isdefault;

	/**
	 * Reads with optString and optInt, so a missing key gives "" or 0 instead of an exception,
	 * while a null o throws. The key "sjr" fills name.
	 */
	public static AddressInfo createFromJson(JSONObject o) {
		AddressInfo info = new AddressInfo();
		info.addressId = o.optString("id");
		info.name = o.optString("sjr");
		info.phone = o.optString("phone");
		info.address = o.optString("address");
		info.remark = o.optString("remark");

		info.isdefault = o.optInt("isdefault");
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(addressId);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(address);
		dest.writeString(remark);
		// isdefault is written last, so createFromParcel must read it last with readInt.
		dest.writeInt(isdefault);
	}

	public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {

		@Override
		public AddressInfo[] newArray(int size) {
			return new AddressInfo[size];
		}

		@Override
		public AddressInfo createFromParcel(Parcel source) {
			// Reads run in write order because Parcel reads are positional; reordering one line
			// shifts every later field.
			AddressInfo info = new AddressInfo();
			info.addressId = source.readString();
			info.name = source.readString();
			info.phone = source.readString();
			info.address = source.readString();
			info.remark = source.readString();
			info.isdefault = source.readInt();
			return info;
		}
	};

	@Override
	public String toString() {
		return "AddressInfo [addressId=" + addressId + ", name=" + name
				+ ", phone=" + phone + ", address=" + address + "]";
	}
}
