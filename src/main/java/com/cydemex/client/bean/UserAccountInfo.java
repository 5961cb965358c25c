/*
 * Holds one user's account balance figures as plain public fields. Instances are built from a
 * server JSON object, from the six-argument constructor, or from a Parcel when passed between
 * Android components. writeToParcel and CREATOR must keep the same field order, since the Parcel
 * stores values by position and not by name.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserAccountInfo implements Parcelable {

	public String userId;

	public double accountRest;

	public double accountAvaiable;

	public double accountCharged;

	public double accountFreezing;

	public double accountWithdraw;

	public UserAccountInfo() {
	}

	public static UserAccountInfo createFromCursor(Cursor c) {
		UserAccountInfo response = null;
		return response;
	}

	public static UserAccountInfo createFromJson(JSONObject js) {
		UserAccountInfo u = new UserAccountInfo();
		// The JSON key "user_account" fills userId; optString yields an empty string when the key
		// is absent.
		u.userId = js.optString("user_account");
		// optDouble returns NaN, not 0, when a key is missing or not numeric, so any balance here
		// can be NaN.
		u.accountRest = js.optDouble("account_rest");
		u.accountAvaiable = js.optDouble("account_avaiable");
		u.accountCharged = js.optDouble("account_charged");
		u.accountFreezing = js.optDouble("account_freezing");
		u.accountWithdraw = js.optDouble("account_withdraw");
		return u;
	}

	/**
	 * Used by CREATOR; the arguments follow the same order in which writeToParcel writes the
	 * fields.
	 */
	public UserAccountInfo(String user_account, double account_rest, double account_avaiable, double account_charged, double account_freezing, double account_withdraw) {
		this.userId = user_account;
		this.accountRest = account_rest;
		this.accountAvaiable = account_avaiable;
		this.accountCharged = account_charged;
		this.accountFreezing = account_freezing;
		this.accountWithdraw = account_withdraw;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the Parcel format: createFromParcel reads the string and then the
		// five doubles in exactly this order, so adding a field means inserting it at the same
		// position in both.
		dest.writeString(userId);
		dest.writeDouble(accountRest);
		dest.writeDouble(accountAvaiable);
		dest.writeDouble(accountCharged);
		dest.writeDouble(accountFreezing);
		dest.writeDouble(accountWithdraw);
	}

	/**
	 * Android looks up this public static field by the name CREATOR to rebuild instances from a
	 * Parcel.
	 */
	public static final Creator<UserAccountInfo> CREATOR = new Creator<UserAccountInfo>() {

		@Override
		public UserAccountInfo[] newArray(int size) {
			return new UserAccountInfo[size];
		}

		@Override
		public UserAccountInfo createFromParcel(Parcel source) {
			// Each read must mirror the matching write in writeToParcel, or values land in the
			// wrong fields.
			String _user_account = source.readString();
			double _account_rest = source.readDouble();
			double _account_avaiable = source.readDouble();
			double _account_charged = source.readDouble();
			double _account_freezing = source.readDouble();
			double _account_withdraw = source.readDouble();
			return new UserAccountInfo(_user_account, _account_rest, _account_avaiable, _account_charged, _account_freezing, _account_withdraw);
		}
	};

	@Override
	public String toString() {
		// The labels reuse the JSON key names rather than the field names.
		return "AccountInfo [user_account=" + userId + ", account_rest=" + accountRest + ", account_avaiable=" + accountAvaiable + ", account_charged=" + accountCharged + ", account_freezing=" + accountFreezing + ", account_withdraw=" + accountWithdraw + "]";
	}

}
