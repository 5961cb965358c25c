/*
 * Holds one credit project record and builds it from a database cursor row, a server JSON object,
 * or a Parcel written by writeToParcel. The constructor is private, so every instance comes from
 * createFromCursor, createFromJson or CREATOR. The cursor and JSON paths fill different sets of
 * fields. Anything a path skips keeps its Java default of 0, false or null. writeToParcel and
 * createFromParcel must list the same fields in the same order.
 */
package com.cydemex.client.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CreditProjectInfo implements Parcelable {

	public long recordId;
	public String cprjId; // 标ID
	public String cprjName; // 标名称
	public long cprjCreateTime; // 创建时间
	public long cprjCreditTotal; // 总额
	public long cprjYrg;// 已认购
	public double cprjCreditRate; // 利率
	public String cprjRepayDeadline; // 还款期限
	public double cprjProgress; // 募集进度
	public String cprjRepayWay; // 还款方式
	public String cprjDiscription; // 项目描述
	public int cprjMjts;// 剩余天数
	public boolean cprjBorrowerIsUser; // 借款者是否用户

	public int tzje;// 剩余金额
	public int status;// 项目状态标志
	public long tjtime;//结标时间

	private CreditProjectInfo() {
	}
	
	/**
	 * Reads only the row the cursor is already positioned on, so the caller must move the cursor
	 * first. tzje, status and tjtime have no column here and stay 0. The borrower flag is true
	 * only when the stored int is exactly 1.
	 */
	public static CreditProjectInfo createFromCursor(Cursor cursor) {
		CreditProjectInfo instance = new CreditProjectInfo();
		instance.recordId = cursor.getInt(cursor.getColumnIndex("_id"));
		instance.cprjId = cursor.getString(cursor.getColumnIndex("cprj_id"));
		instance.cprjName = cursor.getString(cursor
				.getColumnIndex("cprj_name"));
		instance.cprjCreateTime = cursor.getLong(cursor
				.getColumnIndex("cprj_create_time"));
		instance.cprjCreditTotal = cursor.getLong(cursor
				.getColumnIndex("cprj_credit_total"));
		instance.cprjYrg = cursor.getLong(cursor
				.getColumnIndex("cprj_credit_yrg"));
		instance.cprjCreditRate = cursor.getDouble(cursor
				.getColumnIndex("cprj_credit_rate"));
		instance.cprjRepayDeadline = cursor.getString(cursor
				.getColumnIndex("cprj_repay_deadline"));
		instance.cprjProgress = cursor.getDouble(cursor
				.getColumnIndex("cprj_progress"));
		instance.cprjRepayWay = cursor.getString(cursor
				.getColumnIndex("cprj_repay_way"));
		instance.cprjMjts = cursor.getInt(cursor
				.getColumnIndex("cprj_credit_mjts"));
		instance.cprjDiscription = cursor.getString(cursor
				.getColumnIndex("cprj_discription"));
		instance.cprjBorrowerIsUser = cursor.getInt(cursor
				.getColumnIndex("cprj_borrower_user")) == 1 ? true : false;
		return instance;
	}

	/**
	 * Missing keys fall back to the org.json defaults: optString gives an empty string, optInt and
	 * optLong give 0, and optDouble gives NaN, so an absent rate becomes NaN rather than 0.
	 * recordId is never set on this path.
	 */
	public static CreditProjectInfo createFromJson(JSONObject object) {
		CreditProjectInfo instance = new CreditProjectInfo();
		instance.cprjId = object.optString("pid");
		instance.cprjName = object.optString("title");
		instance.cprjCreditRate = object.optDouble("rate");
		instance.cprjCreditTotal = object.optLong("amount");
		instance.cprjDiscription = object.optString("brief");
		instance.cprjBorrowerIsUser = object
				.optInt("cprj_borrower_isuser") == 1 ? true : false;
		// Stores the period count as text: qs 12 becomes "12", and a missing qs becomes "0".
		instance.cprjRepayDeadline = object.optInt("qs") + "";
		// Progress is read as an int and widened to double, so rgb 45 becomes 45.0 and any
		// fractional part is dropped.
		instance.cprjProgress = object.optInt("rgb");
		instance.cprjYrg = object.optLong("yrg");
		instance.cprjRepayWay = object.optString("type");
		instance.cprjMjts = object.optInt("mjts");
		instance.cprjCreateTime=object.optLong("kstime");
		instance.tzje=object.optInt("tzje");
		instance.status=object.optInt("status");
		instance.tjtime=object.optLong("tjtime");
		return instance;
	}


	@Override
	public String toString() {
		return "CreditProjectInfo [cprj_id=" + cprjId + ", cprj_name="
				+ cprjName + ", cprj_create_time=" + cprjCreateTime
				+ ", cprj_credit_total=" + cprjCreditTotal
				+ ", sprj_credit_rate=" + cprjCreditRate
				+ ", sprj_repay_deadline=" + cprjRepayDeadline
				+ ", cprj_progress=" + cprjProgress + ", cprj_repay_way="
				+ cprjRepayWay + ", cprj_discription=" + cprjDiscription + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This field order is the parcel format. createFromParcel reads the same 16 values in the
		// same order, so adding or moving a field means changing both methods.
		dest.writeLong(recordId);
		dest.writeString(cprjId);
		dest.writeString(cprjName);
		dest.writeLong(cprjCreateTime);
		dest.writeLong(cprjCreditTotal);
		dest.writeLong(cprjYrg);
		dest.writeDouble(cprjCreditRate);
		dest.writeString(cprjRepayDeadline);
		dest.writeDouble(cprjProgress);
		dest.writeString(cprjRepayWay);
		dest.writeInt(cprjMjts);
		dest.writeString(cprjDiscription);
		// The boolean travels as int 1 or 0, and the reader treats any non-zero value as true.
		dest.writeInt(cprjBorrowerIsUser ? 1 : 0);
		dest.writeInt(tzje);		
		dest.writeInt(status);
		dest.writeLong(tjtime);
	}

	public static final Parcelable.Creator<CreditProjectInfo> CREATOR = new Creator<CreditProjectInfo>() {

		@Override
		public CreditProjectInfo[] newArray(int size) {
			return new CreditProjectInfo[size];
		}

		@Override
		public CreditProjectInfo createFromParcel(Parcel source) {
			CreditProjectInfo instance = new CreditProjectInfo();
			instance.recordId = source.readLong();
			instance.cprjId = source.readString();
			instance.cprjName = source.readString();
			instance.cprjCreateTime = source.readLong();
			instance.cprjCreditTotal = source.readLong();
			instance.cprjYrg = source.readLong();
			instance.cprjCreditRate = source.readDouble();
			instance.cprjRepayDeadline = source.readString();
			instance.cprjProgress = source.readDouble();
			instance.cprjRepayWay = source.readString();
			instance.cprjMjts = source.readInt();
			instance.cprjDiscription = source.readString();
			instance.cprjBorrowerIsUser = source.readInt() == 0 ? false : true;
			instance.tzje=source.readInt();
			instance.status=source.readInt();
			instance.tjtime=source.readLong();
			return instance;
		}
	};
}
