/*
 * Holds one investor entry: account, name, lead flag, amount and time. Instances come from
 * createFromJson, or are rebuilt from a Parcel through the five-argument constructor, whose
 * argument order matches the parcel order.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class InvesterInfo implements Parcelable{

	/**
	 * These are the values isLead is meant to hold. createFromJson copies the "islt" int
	 * unchanged, so any other number is stored as is and matches neither constant.
	 */
	public static final int LEAD=1;  //是领投
	public static final int NO_LEAD=0; //不是领投
	
	public String userAccount; //投资着账户
	public String userName;		//投资者名字
	public int isLead;			//是否领投
	public long investNumber; 	//投资额
	
	public long investTime;
	
	public static InvesterInfo createFromCursor(Cursor cursor){	
		return null;
	}
	
	/**
	 * Missing keys give an empty string for the account and name and 0 for the numbers. The amount
	 * and time are read as int and then widened to long.
	 */
	public static InvesterInfo createFromJson(JSONObject object){
		InvesterInfo instance=new InvesterInfo();
		instance.userAccount=object.optString("uid");
		instance.userName=object.optString("name");
		instance.isLead=object.optInt("islt");
		instance.investNumber=object.optInt("amount");
		instance.investTime=object.optInt("ttime");
		return instance;
	}
	
	public InvesterInfo(){}
	
	public InvesterInfo(String user_account, String user_name, int is_lead,
			long invest_number, long invest_time) {
		super();
		this.userAccount = user_account;
		this.userName = user_name;
		this.isLead = is_lead;
		this.investNumber = invest_number;
		this.investTime = invest_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is account, name, lead flag, amount, time, and createFromParcel must
		// read in exactly this order.
		dest.writeString(userAccount);
		dest.writeString(userName);
		dest.writeInt(isLead);
		dest.writeLong(investNumber);
		dest.writeLong(investTime);
	}

	public static final Parcelable.Creator<InvesterInfo> CREATOR = new Creator<InvesterInfo>() {

		@Override
		public InvesterInfo[] newArray(int size) {
			return new InvesterInfo[size];
		}

		@Override
		public InvesterInfo createFromParcel(Parcel source) {
			String _user_account=source.readString();
			String _user_name=source.readString();
			int _is_lead=source.readInt();
			long _invest_number=source.readLong();
			long _invest_time=source.readLong();
			return new InvesterInfo(_user_account, _user_name, _is_lead, _invest_number, _invest_time);
		}
	};
	
	@Override
	public String toString() {
		return "InvesterInfo [user_account=" + userAccount + ", user_name="
				+ userName + ", Is_lead=" + isLead + ", Invest_number=" + investNumber
				+ "]";
	}
	
}
