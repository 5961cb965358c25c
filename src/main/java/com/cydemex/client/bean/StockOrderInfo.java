/*
 * Holds one stock-project order (project id and name, claim id, four amounts, status, payment time
 * and topic images) as parsed from a server JSON object. The object moves between components
 * through a Parcel. writeToParcel and createFromParcel keep the same field order, with the topic
 * list last behind its count.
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

public class StockOrderInfo implements Parcelable {

public String sprjId;

public String sprjName;

public String claimId ;

public double payy;

public double payc;

public double z_cost ;

public double sj_cost ; 

public int status;

public long endpaytime;

public List<String> topicList;


private StockOrderInfo() {
}




public static StockOrderInfo createFromCursor(Cursor cursor) {
	StockOrderInfo stockProjectInfo = new StockOrderInfo();
	return stockProjectInfo;
}


/**
 * Missing keys give 0 for status and endpaytime but NaN for the four double amounts, since
 * optDouble is called without a fallback. endpaytime is read from the "stime" key.
 */
public static StockOrderInfo createFromJson(JSONObject o) {
	StockOrderInfo stockProjectInfo = new StockOrderInfo();
	
	stockProjectInfo.sprjId = o.optString("projid");
//	项目名称
	stockProjectInfo.sprjName = o.optString("mterm_name");
//	认领id
	stockProjectInfo.claimId = o.optString("claim_id");
//	投资钱数
	stockProjectInfo.payy = o.optDouble("payy");
//	支付金额
	stockProjectInfo.payc = o.optDouble("payc");
	stockProjectInfo.z_cost = o.optDouble("z_cost");
	stockProjectInfo.sj_cost = o.optDouble("sj_cost");
	
	JSONArray toppicArray = o.optJSONArray("tpic"); 
	// Any "tpic" array, even an empty one, gives a non-null list, and without the key topicList
	// stays null. An entry that getString rejects is skipped, so the list can be shorter than the
	// array.
	if(toppicArray != null) {
		stockProjectInfo.topicList = new ArrayList<String>();
		for(int i = 0 ; i < toppicArray.length() ; i++) {
			try {
			stockProjectInfo.topicList.add(toppicArray.getString(i));
			} catch(JSONException e) {
				
			}
		}
	}
	
	stockProjectInfo.endpaytime = o.optLong("stime");
	stockProjectInfo.status = o.optInt("status");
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
	dest.writeString(claimId);
    dest.writeDouble(payy);
    dest.writeDouble(payc);
    dest.writeDouble(z_cost);
    dest.writeDouble(sj_cost);
    dest.writeInt(status);
    dest.writeLong(endpaytime);
	// A null or empty list writes only the count 0. createFromParcel then still builds an empty,
	// non-null topicList and reads no list data.
	if (topicList != null && topicList.size() > 0){
		dest.writeInt(topicList.size());
		dest.writeStringList(topicList);
	}else {
		dest.writeInt(0);
	}

}


public static final Parcelable.Creator<StockOrderInfo> CREATOR = new Parcelable.Creator<StockOrderInfo>() {

	@Override
	public StockOrderInfo[] newArray(int size) {
		return new StockOrderInfo[size];
	}

	@Override
	public StockOrderInfo createFromParcel(Parcel source) {
		StockOrderInfo stockProjectInfo = new StockOrderInfo();
		stockProjectInfo.sprjId = source.readString();
		stockProjectInfo.sprjName = source.readString();
		stockProjectInfo.claimId = source.readString();
	    stockProjectInfo.payy = source.readDouble();
	    stockProjectInfo.payc = source.readDouble();
	    stockProjectInfo.z_cost = source.readDouble();
	    stockProjectInfo.sj_cost = source.readDouble();
	    stockProjectInfo.status = source.readInt();
	    stockProjectInfo.endpaytime = source.readLong();
		int topicCount = source.readInt();
		stockProjectInfo.topicList = new ArrayList<String>();
		if (topicCount > 0){
			source.readStringList(stockProjectInfo.topicList);
		}
		return stockProjectInfo;
	}

};
	
	
	
	@Override
	public String toString() {
		String string = "";
		return string;
	}

}
