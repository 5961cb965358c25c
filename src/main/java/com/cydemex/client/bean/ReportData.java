/*
 * Holds one recorded user operation: page, action, detail, time, and device and client details. It
 * is rebuilt from a database row only, because it is not Parcelable and has no JSON factory.
 */
package com.cydemex.client.bean;

import android.database.Cursor;

public class ReportData {

	public long recordId;
	public String page;
	public String action;
	public String detail;
	public long operationTime;

	public String deviceId;
	public String clientName;
	public String clientOS;
	
	public static ReportData createFromCursor(Cursor cursor) {
		ReportData instance = new ReportData();
		instance.recordId = cursor.getInt(cursor.getColumnIndex("_id"));
		instance.page = cursor.getString(cursor.getColumnIndex("page"));
		instance.action = cursor.getString(cursor.getColumnIndex("action"));
		instance.detail = cursor.getString(cursor.getColumnIndex("detail"));
		// The column is named "time" while the field is operationTime.
		instance.operationTime = cursor.getLong(cursor.getColumnIndex("time"));
		instance.deviceId = cursor.getString(cursor.getColumnIndex("deviceid"));
		instance.clientName = cursor.getString(cursor
				.getColumnIndex("clientname"));
		instance.clientOS = cursor.getString(cursor.getColumnIndex("clientos"));
		return instance;
	}
}
