/*
 * Holds the long-text detail sections of one stock project, keyed by sprjId: business mode, team,
 * history, plan and attachment. It is built from a database row, a server JSON object or a Parcel.
 * The Parcel form carries the six strings in the order the public six-argument constructor takes
 * them. createFromParcel rebuilds the object through that constructor.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class StockProjectDetailInfo implements Parcelable {

public long recordId;
public String sprjId;

public String sprjBuzinessMode ;

public String sprjTeam;

public String sprjHistory;

public String sprjPlan;

public String sprjAttachment;

private StockProjectDetailInfo() {
}




/**
 * Reads one row; recordId comes from _id, and every column named here must be in the cursor's
 * projection.
 */
public static StockProjectDetailInfo createFromCursor(Cursor cursor) {
	StockProjectDetailInfo stockProjectDetailInfo = new StockProjectDetailInfo();

	stockProjectDetailInfo.recordId = cursor.getInt(cursor
			.getColumnIndex("_id"));
	stockProjectDetailInfo.sprjId = cursor.getString(cursor
			.getColumnIndex("sprj_id"));
	stockProjectDetailInfo.sprjBuzinessMode = cursor.getString((cursor
			.getColumnIndex("sprj_buziness_mode")));
	stockProjectDetailInfo.sprjTeam = cursor.getString((cursor
			.getColumnIndex("sprj_team")));
	stockProjectDetailInfo.sprjHistory = cursor.getString((cursor
			.getColumnIndex("sprj_history")));
	stockProjectDetailInfo.sprjPlan = cursor.getString((cursor
			.getColumnIndex("sprj_plan")));
	stockProjectDetailInfo.sprjAttachment = cursor.getString((cursor
			.getColumnIndex("sprj_attachment")));
	
	return stockProjectDetailInfo;
}

/**
 * Maps server keys to fields: "syms" to business mode, "cytd" to team, "gdqk" to history and
 * "ylms" to plan. A missing key yields an empty string, and recordId stays 0.
 */
public static StockProjectDetailInfo createFromJson(JSONObject o) {
	StockProjectDetailInfo stockProjectDetailInfo = new StockProjectDetailInfo();
	stockProjectDetailInfo.sprjId = o.optString("sprj_id");
	stockProjectDetailInfo.sprjBuzinessMode = o.optString("syms");
	stockProjectDetailInfo.sprjTeam = o.optString("cytd");
	stockProjectDetailInfo.sprjHistory = o.optString("gdqk");
	stockProjectDetailInfo.sprjPlan = o.optString("ylms");
	stockProjectDetailInfo.sprjAttachment = o.optString("sprj_attachment");
	return stockProjectDetailInfo;
}

public StockProjectDetailInfo(String sprj_id, String sprj_buziness_mode,
		String sprj_team, String sprj_history, String sprj_plan,
		String sprj_attachment) {
	super();
	this.sprjId = sprj_id;
	this.sprjBuzinessMode = sprj_buziness_mode;
	this.sprjTeam = sprj_team;

	this.sprjHistory = sprj_history;
	this.sprjPlan = sprj_plan;
	this.sprjAttachment = sprj_attachment;
}


@Override
public int describeContents() {
	return 0;
}


/**
 * The strings go out in constructor-argument order, so createFromParcel can pass them straight to
 * the constructor. Changing one order without the other would put sections into the wrong fields.
 */
@Override
public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(sprjId);
	dest.writeString(sprjBuzinessMode);
	dest.writeString(sprjTeam);
	dest.writeString(sprjHistory);
	dest.writeString(sprjPlan);
	dest.writeString(sprjAttachment);

}


public static final Parcelable.Creator<StockProjectDetailInfo> CREATOR = new Parcelable.Creator<StockProjectDetailInfo>() {

	@Override
	public StockProjectDetailInfo[] newArray(int size) {
		return new StockProjectDetailInfo[size];
	}

	@Override
	public StockProjectDetailInfo createFromParcel(Parcel source) {
		
		String sprj_id = source.readString();
		String sprj_buziness_mode = source.readString();

		String sprj_team = source.readString();
		String sprj_history = source.readString();
		String sprj_plan = source.readString();
		String sprj_attachment = source.readString();

		return new StockProjectDetailInfo(sprj_id, sprj_buziness_mode,
				sprj_team, sprj_history, sprj_plan, sprj_attachment);
	}

};
	
	
	
	/**
	 * Includes every field except recordId.
	 */
	@Override
	public String toString() {
		String string = "StockProjectDetailInfo [sprj_id=" + sprjId + ", sprj_buziness_mode="
				+ sprjBuzinessMode + ", sprj_team=" + sprjTeam + ", sprj_history="
				+ sprjHistory + ", sprj_plan="
				+ sprjPlan + ", sprj_attachment=" + sprjAttachment + "]";
		return string;
	}

}
