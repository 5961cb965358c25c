/*
 * A name and result pair for one audit check, parsed from JSON keys "AuditName" and "AuditResult"
 * and parceled as two strings. BorrowCompanyInfo and BorrowUserInfo collect these into their audit
 * lists.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AuditItem implements Parcelable {
	public String auditName;
	public String auditResult;

	public static AuditItem createFromCursor(Cursor cursor) {
		return null;
	}

	/**
	 * o must not be null. Missing keys give empty strings.
	 */
	public static AuditItem createFromJson(JSONObject o) {
		AuditItem info = new AuditItem();
		info.auditName = o.optString("AuditName");
		info.auditResult = o.optString("AuditResult");
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(auditName);
		dest.writeString(auditResult);
	}

	public static final Creator<AuditItem> CREATOR = new Creator<AuditItem>() {

		@Override
		public AuditItem[] newArray(int size) {
			return new AuditItem[size];
		}

		@Override
		public AuditItem createFromParcel(Parcel source) {
			// The name is read before the result, the same order writeToParcel uses.
			String auditName = source.readString();
			String auditResult = source.readString();
			return new AuditItem(auditName, auditResult);
		}
	};

	public AuditItem(String auditName, String auditResult) {
		this.auditName = auditName;
		this.auditResult = auditResult;
	}

	/**
	 * Declaring the two-argument constructor removes Java's implicit default one, so this one is
	 * needed; BorrowUserInfo uses it and then sets the fields directly.
	 */
	public AuditItem() {

	}
}
