/*
 * Holds one reward project's list data and builds it from a local database row, a server JSON
 * object or a Parcel, so it can be shown in lists and passed between Android components. The
 * private constructor leaves every field at its Java default, and each factory fills only the
 * fields its source carries. A cursor-built object therefore has no video, payment or top-image
 * data, while the JSON path sets them. writeToParcel and CREATOR.createFromParcel must keep the
 * same field order, because a Parcel is read back by position, not by name.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardProjectInfo implements Parcelable {

     public String rprjId;//项目id，用于访问详细信息

     public String rprjName;//项目名称

     public String rprjDescription;//项目描述

     public double rprjTotalMoney;//回报项目需要总金额

     public double rprjCurrentMoney;//回报项目现有金额

     public String rprjImageUrl;//项目图片

     public long recordId;

     public String rprjFounder;

     public String rprjVideoUrl;

     public long rprjKstime;

     public int rprjMjts;

     public int rprjYdrsall;

     public int tzje;

     public int status;

     public long tjtime;

     public long end_pay;
     public String claim_id;
     public int pay_status;

     public List<String> rprjTopImg;
    public String rprjLinkShare;

	private RewardProjectInfo() {

	}

	/**
	 * Reads one row, so the cursor must already sit on a row and expose every column named here;
	 * getColumnIndex returns -1 for an absent column. Fields with no column, such as rprjTopImg
	 * and the payment fields, keep their defaults of null or 0.
	 */
	public static RewardProjectInfo createFromCursor(Cursor cursor) {
		RewardProjectInfo mRewardProjectInfo = new RewardProjectInfo();
		mRewardProjectInfo.recordId = cursor.getInt(cursor
				.getColumnIndex("_id"));
		mRewardProjectInfo.rprjId = cursor.getString(cursor
				.getColumnIndex("rprj_id"));
		mRewardProjectInfo.rprjFounder = cursor.getString(cursor.getColumnIndex("rprj_founder"));
		mRewardProjectInfo.rprjName = cursor.getString((cursor
				.getColumnIndex("rprj_name")));
		mRewardProjectInfo.rprjDescription = cursor.getString((cursor
				.getColumnIndex("rprj_description")));
		mRewardProjectInfo.rprjTotalMoney = cursor.getDouble((cursor
				.getColumnIndex("rprj_total_money")));
		mRewardProjectInfo.rprjCurrentMoney = cursor.getDouble((cursor
				.getColumnIndex("rprj_current_money")));
		mRewardProjectInfo.rprjImageUrl = cursor.getString(cursor
				.getColumnIndex("rprj_image"));
		mRewardProjectInfo.rprjMjts = cursor.getInt(cursor.getColumnIndex("rprj_mjts"));
		mRewardProjectInfo.rprjKstime = cursor.getLong(cursor.getColumnIndex("rprj_kstime"));
		return mRewardProjectInfo;
	}
	
	/**
	 * Missing keys give the org.json defaults: an empty string from optString and 0 from optInt
	 * and optLong. optDouble without a fallback gives NaN, so a project without "mjje" has
	 * rprjTotalMoney NaN, not 0.
	 */
	public static RewardProjectInfo createFromJson(JSONObject o) {
		RewardProjectInfo project = new RewardProjectInfo();
		project.rprjId = o.optString("pid");
		project.rprjName = o.optString("title");
		project.rprjFounder = o.optString("fqr");
		project.rprjDescription = o.optString("brief");
		project.rprjTotalMoney = o.optDouble("mjje");
		project.rprjCurrentMoney = o.optDouble("yrg");
        JSONArray array = o.optJSONArray("tpic");
        // An absent or empty "tpic" array leaves rprjTopImg null rather than an empty list. An
        // array of two URLs yields a two-element list in the same order.
        if (array != null && array.length() > 0){
            project.rprjTopImg = new ArrayList<>();
            for(int i = 0; i < array.length(); i++){
                project.rprjTopImg.add(array.optString(i));
            }
        }
        project.rprjLinkShare = o.optString("link_share");

		project.rprjKstime = o.optLong("kstime");
		// The same "tpic" key also fills rprjImageUrl (its first array entry, or its plain string
		// value), so one key feeds two fields.
		project.rprjImageUrl = array != null ? array.optString(0) : o.optString("tpic");
		project.rprjMjts = o.optInt("mjts");
        project.rprjYdrsall = o.optInt("ydrsall");

        project.rprjVideoUrl = o.optString("mterm_xcpath");

        project.tzje = o.optInt("tzje");
        project.status = o.optInt("status");
        project.tjtime = o.optLong("tjtime");
        project.claim_id = o.optString("claim_id");
        project.pay_status = o.optInt("pay_status");
        project.end_pay = o.optLong("claim_untime");
		return project;
		
	}
	
	/**
	 * Public constructor for callers that have only the six display fields; every other field,
	 * recordId included, stays at its default.
	 */
	public RewardProjectInfo(String rprj_id, String rprj_name,
			String rprj_description, double rprj_total_money,
			double rprj_current_money, String rprjImageUrl) {
		super();
		this.rprjId = rprj_id;
		this.rprjName = rprj_name;
		this.rprjDescription = rprj_description;
		this.rprjTotalMoney = rprj_total_money;
		this.rprjCurrentMoney = rprj_current_money;
		this.rprjImageUrl = rprjImageUrl;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * Writes fields in a fixed order that createFromParcel reads back one for one. A new field
	 * must be added at the same position in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rprjId);
		dest.writeString(rprjName);
		dest.writeString(rprjDescription);
		dest.writeDouble(rprjTotalMoney);
		dest.writeDouble(rprjCurrentMoney);
		dest.writeString(rprjImageUrl);

		dest.writeLong(recordId);
		dest.writeString(rprjFounder);
		dest.writeString(rprjVideoUrl);
		dest.writeLong(rprjKstime);
		dest.writeInt(rprjMjts);
        dest.writeInt(rprjYdrsall);

        dest.writeInt(tzje);
        dest.writeInt(status);
        dest.writeLong(tjtime);
        dest.writeLong(end_pay);
        dest.writeString(claim_id);
        dest.writeInt(pay_status);
        // The size goes before the list so the reader knows whether list data follows. A null or
        // empty list writes only 0, with nothing after it.
        if (rprjTopImg != null && rprjTopImg.size() > 0){
            dest.writeInt(rprjTopImg.size());
            dest.writeStringList(rprjTopImg);
        }else {
            dest.writeInt(0);
        }
        dest.writeString(rprjLinkShare);

	}

	public static final Parcelable.Creator<RewardProjectInfo> CREATOR = new Parcelable.Creator<RewardProjectInfo>() {

		@Override
		public RewardProjectInfo[] newArray(int size) {
			return new RewardProjectInfo[size];
		}

		@Override
		public RewardProjectInfo createFromParcel(Parcel source) {
			RewardProjectInfo mRewardProjectInfo = new RewardProjectInfo();
			mRewardProjectInfo.rprjId = source.readString();
			mRewardProjectInfo.rprjName = source.readString();
			mRewardProjectInfo.rprjDescription = source.readString();
			mRewardProjectInfo.rprjTotalMoney = source.readDouble();
			mRewardProjectInfo.rprjCurrentMoney = source.readDouble();
			mRewardProjectInfo.rprjImageUrl = source.readString();
			mRewardProjectInfo.recordId = source.readLong();

			mRewardProjectInfo.rprjFounder = source.readString();
			mRewardProjectInfo.rprjVideoUrl = source.readString(); 
			mRewardProjectInfo.rprjKstime = source.readLong();
			mRewardProjectInfo.rprjMjts = source.readInt();
            mRewardProjectInfo.rprjYdrsall = source.readInt();
            mRewardProjectInfo.tzje = source.readInt();
            mRewardProjectInfo.status = source.readInt();
            mRewardProjectInfo.tjtime = source.readLong();
            mRewardProjectInfo.end_pay = source.readLong();
            mRewardProjectInfo.claim_id = source.readString();
            mRewardProjectInfo.pay_status = source.readInt();
            // This is the count written by writeToParcel; when it is 0 no list was written, and
            // reading one would consume rprjLinkShare's data. rprjTopImg always comes back as a
            // list, so a null list before parcelling returns as an empty one.
            int rprjTopImg_Count = source.readInt();
            mRewardProjectInfo.rprjTopImg = new ArrayList<>();
            if (rprjTopImg_Count > 0){
                source.readStringList(mRewardProjectInfo.rprjTopImg);
            }
            mRewardProjectInfo.rprjLinkShare = source.readString();
			return mRewardProjectInfo;
		}

	};

	/**
	 * Shows only the id, founder, name, description and both money fields.
	 */
	@Override
	public String toString() {
		return "ReturnProjectInfo [rprj_id=" + rprjId + ", rprj_founder="
				+ rprjFounder + ", rprj_name=" + rprjName + ", rprj_description="
				+ rprjDescription + ", rprj_total_money=" + rprjTotalMoney
				+ ", rprj_current_money=" + rprjCurrentMoney + "]";
	}

}
