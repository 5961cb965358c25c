/*
 * Holds the summary of one stock project, built from a local database row, a server JSON object or
 * a Parcel. Each factory fills a different subset of fields. The cursor path reads stored columns
 * only, while the JSON path also sets the sprjLtr, sprjLtje and sprjXmjj fields, the topic images,
 * the share link and the claim and payment fields. Parcel writing and reading must keep the exact
 * same field order, with the topic-list count placed in the middle, before sprjLtr.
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

public class StockProjectBasicInfo implements Parcelable {

public String sprjId;

public String sprjName;

public String sprjType ;

public long sprjFinancing ;
public long sprjCreateTime ;

public String sprjVideoUrl;

public String sprjPayWay;

public String sprjImageUrl;

public long recordId;
public double sprjZrfe;
public int sprjMjsj;
public double sprjRgje;
public double sprjRgb;
public List<String> topicList;
public String sprjLtr;
public int sprjLtje;
public String sprjXmjj;
public int tzje;
public int status;
public long tjtime;
public int pay_status;
public long end_pay;
public String claim_id;
public String sprjLinkShare;

private StockProjectBasicInfo() {
}




/**
 * The cursor must sit on a row that holds every column read here. Column names differ from field
 * names: sprjZrfe reads sprj_transfer_shares and sprjMjsj reads sprj_open_day.
 */
public static StockProjectBasicInfo createFromCursor(Cursor cursor) {
	StockProjectBasicInfo stockProjectInfo = new StockProjectBasicInfo();

	stockProjectInfo.recordId = cursor.getInt(cursor
			.getColumnIndex("_id"));
	stockProjectInfo.sprjId = cursor.getString(cursor
			.getColumnIndex("sprj_id"));
	stockProjectInfo.sprjName = cursor.getString((cursor
			.getColumnIndex("sprj_name")));
	stockProjectInfo.sprjType = cursor.getString((cursor
			.getColumnIndex("sprj_type")));
	stockProjectInfo.sprjCreateTime = cursor.getLong((cursor
			.getColumnIndex("sprj_create_time")));
	stockProjectInfo.sprjImageUrl = cursor.getString((cursor
			.getColumnIndex("sprj_image1")));
	stockProjectInfo.sprjVideoUrl = cursor.getString((cursor
			.getColumnIndex("sprj_video")));
	stockProjectInfo.sprjFinancing = cursor.getLong((cursor
			.getColumnIndex("sprj_financing")));
	stockProjectInfo.sprjZrfe = cursor.getDouble(cursor
			.getColumnIndex("sprj_transfer_shares"));
	stockProjectInfo.sprjPayWay = cursor.getString(cursor
			.getColumnIndex("sprj_pay_way"));
	stockProjectInfo.sprjRgje = cursor.getDouble(cursor
			.getColumnIndex("sprj_rgje"));
	stockProjectInfo.sprjRgb = cursor.getDouble(cursor
			.getColumnIndex("sprj_rgb"));
	stockProjectInfo.sprjMjsj = cursor.getInt(cursor
			.getColumnIndex("sprj_open_day"));
	
	return stockProjectInfo;
}


/**
 * JSON keys differ from the cursor columns, for example "mjje" for sprjFinancing and "kxbf" for
 * sprjPayWay. "tpic" is read as a plain string for sprjImageUrl, while the topic list comes from
 * "top_pic".
 */
public static StockProjectBasicInfo createFromJson(JSONObject o) {
	StockProjectBasicInfo stockProjectInfo = new StockProjectBasicInfo();
	
	stockProjectInfo.sprjId = o.optString("pid");
	stockProjectInfo.sprjName = o.optString("title");
	stockProjectInfo.sprjType = o.optString("hytype");	
	stockProjectInfo.sprjImageUrl = o.optString("tpic");
	stockProjectInfo.sprjPayWay = o.optString("kxbf");
	stockProjectInfo.sprjFinancing = o.optLong("mjje");

    stockProjectInfo.sprjVideoUrl = o.optString("video");
	stockProjectInfo.sprjCreateTime = o.optLong("cjsj");
    stockProjectInfo.sprjLinkShare = o.optString("link_share");

    stockProjectInfo.sprjMjsj = o.optInt("mjsj");
	stockProjectInfo.sprjZrfe = o.optDouble("zrfe");
	// sprjRgje falls back to 0 when "rgje" is missing, whereas sprjRgb and sprjZrfe use optDouble
	// without a fallback and become NaN. A response lacking both keys gives sprjRgje 0.0 and
	// sprjRgb NaN.
	stockProjectInfo.sprjRgje = o.optDouble("rgje", 0);
	stockProjectInfo.sprjRgb = o.optDouble("rgb");
	stockProjectInfo.sprjLtr = o.optString("ltr");
	// The literal text "null", which optString can return for a JSON null, becomes an empty
	// string.
	if ("null".equals(stockProjectInfo.sprjLtr)){
		stockProjectInfo.sprjLtr = "";
	}
	stockProjectInfo.sprjLtje = o.optInt("ltje");
	stockProjectInfo.sprjXmjj = o.optString("xmjj");
	JSONArray toppicArray = o.optJSONArray("top_pic");
	// An empty "top_pic" array gives an empty list, and only a missing key leaves topicList null.
	// Entries that getString rejects are dropped without notice.
	if(toppicArray != null) {
		stockProjectInfo.topicList = new ArrayList<String>();
		for(int i = 0 ; i < toppicArray.length() ; i++) {
			try {
			stockProjectInfo.topicList.add(toppicArray.getString(i));
			} catch(JSONException e) {
				
			}
		}
	}

    stockProjectInfo.tzje = o.optInt("tzje");
    stockProjectInfo.status = o.optInt("status");
    stockProjectInfo.tjtime = o.optLong("tjtime");

    stockProjectInfo.end_pay = o.optLong("claim_untime");
    stockProjectInfo.claim_id = o.optString("claim_id");
    stockProjectInfo.pay_status = o.optInt("pay_status");
	return stockProjectInfo;
}


@Override
public int describeContents() {
	return 0;
}


@Override
public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(sprjId);
	dest.writeString(sprjName);
	dest.writeString(sprjType);
	dest.writeLong(sprjCreateTime);
	dest.writeString(sprjVideoUrl);
	dest.writeLong(sprjFinancing);
	dest.writeString(sprjPayWay);
	dest.writeString(sprjImageUrl);
	dest.writeLong(recordId);
	dest.writeDouble(sprjZrfe);
	dest.writeInt(sprjMjsj);
	dest.writeDouble(sprjRgje);
	dest.writeDouble(sprjRgb);
	// The count is written here, between sprjRgb and sprjLtr, and read back at the same point. A
	// null or empty list writes just 0, and the reader then creates an empty list and reads
	// nothing more for it.
	if (topicList != null && topicList.size() > 0){
		dest.writeInt(topicList.size());
		dest.writeStringList(topicList);
	}else {
		dest.writeInt(0);
	}
	dest.writeString(sprjLtr);
	dest.writeInt(sprjLtje);
	dest.writeString(sprjXmjj);

    dest.writeInt(tzje);
    dest.writeInt(status);
    // The write order here (pay_status before tjtime, sprjLinkShare before claim_id) differs from
    // the declaration order. createFromParcel mirrors it exactly, so both must change together.
    dest.writeInt(pay_status);
    dest.writeLong(tjtime);
    dest.writeLong(end_pay);
    dest.writeString(sprjLinkShare);
    dest.writeString(claim_id);

}


public static final Parcelable.Creator<StockProjectBasicInfo> CREATOR = new Parcelable.Creator<StockProjectBasicInfo>() {

	@Override
	public StockProjectBasicInfo[] newArray(int size) {
		return new StockProjectBasicInfo[size];
	}

	@Override
	public StockProjectBasicInfo createFromParcel(Parcel source) {
		StockProjectBasicInfo stockProjectInfo = new StockProjectBasicInfo();
		stockProjectInfo.sprjId = source.readString();
		stockProjectInfo.sprjName = source.readString();
		stockProjectInfo.sprjType = source.readString();
		stockProjectInfo.sprjCreateTime = source.readLong();
		stockProjectInfo.sprjVideoUrl = source.readString();
		stockProjectInfo.sprjFinancing = source.readLong();
		stockProjectInfo.sprjPayWay = source.readString();
		stockProjectInfo.sprjImageUrl = source.readString();
		// recordId travels in the Parcel, so a row id set by createFromCursor survives the trip
		// between components.
		stockProjectInfo.recordId = source.readLong();
		stockProjectInfo.sprjZrfe = source.readDouble();
		stockProjectInfo.sprjMjsj = source.readInt();
		stockProjectInfo.sprjRgje = source.readDouble();
		stockProjectInfo.sprjRgb = source.readDouble();
		int topicCount = source.readInt();
		stockProjectInfo.topicList = new ArrayList<String>();
		if (topicCount > 0){
			source.readStringList(stockProjectInfo.topicList);
		}
		stockProjectInfo.sprjLtr = source.readString();
		stockProjectInfo.sprjLtje = source.readInt();
		stockProjectInfo.sprjXmjj = source.readString();

        stockProjectInfo.tzje = source.readInt();
        stockProjectInfo.status = source.readInt();
        stockProjectInfo.pay_status = source.readInt();
        stockProjectInfo.tjtime = source.readLong();
        stockProjectInfo.end_pay = source.readLong();
        stockProjectInfo.sprjLinkShare = source.readString();
        stockProjectInfo.claim_id = source.readString();

		return stockProjectInfo;
	}

};
	
	
	
	@Override
	public String toString() {
		String string = "";
		return string;
	}

}
