/*
 * Holds a filter option as a display name and an integer id, filled from the JSON keys "tname" and
 * "tvalue" and passed between components as a Parcelable.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FilterInfo implements Parcelable{

	public String filterName;
	public int filterId;
	
	public static FilterInfo createFromCursor(Cursor cursor){	
		return null;
	}
	
	public static FilterInfo createFromJson(JSONObject object){
		FilterInfo instance=new FilterInfo();
		instance.filterName=object.optString("tname");
		instance.filterId=object.optInt("tvalue");
		return instance;
	}
	
	public FilterInfo(){}
	
	public FilterInfo(String filterName,int filterId){
		this.filterName=filterName;
		this.filterId=filterId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The name is written before the id. createFromParcel reads them back in that order and
		// hands them to the two-argument constructor.
		dest.writeString(filterName);
		dest.writeInt(filterId);
	}

	public static final Parcelable.Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {

		@Override
		public FilterInfo[] newArray(int size) {
			return new FilterInfo[size];
		}

		@Override
		public FilterInfo createFromParcel(Parcel source) {
			String _auditName=source.readString();
			int _auditResult=source.readInt();
			return new FilterInfo(_auditName, _auditResult);
		}
	};
}
