/*
 * Borrower profile parsed from JSON. Its audit list is not read from an array; it is assembled
 * from separate result keys. Every non-null result holds exactly five AuditItems in the order the
 * code adds them, each pairing a fixed Chinese label with the value of one sh_ key.
 */
package com.cydemex.client.bean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 借款信息
 */
public class BorrowUserInfo {
	public String borrowerId;
	public String borrowerName;
	public String annualEarning;
	public String house;
	public String education;
	public String jobtitle;
	public String housingLoans;
	public String car;
	public String marriage;
	public List<AuditItem> auditList;

	public static BorrowUserInfo createFromCursor(Cursor cursor) {
		return null;
	}

	/**
	 * Null input yields null. Short keys map to fields as written here, for example "sr" fills
	 * annualEarning and "xl" fills education. Each missing key gives "".
	 */
	public static BorrowUserInfo createFromJson(JSONObject o) {
		BorrowUserInfo uinfo = null;
		if (o != null){
			uinfo = new BorrowUserInfo();
			uinfo.borrowerId = o.optString("borrower_id");
			uinfo.borrowerName = o.optString("cname");
			uinfo.annualEarning = o.optString("sr");
			uinfo.house = o.optString("house");
			uinfo.education = o.optString("xl");
			uinfo.jobtitle = o.optString("zw");
			uinfo.housingLoans = o.optString("fd");
			uinfo.car = o.optString("car");
			uinfo.marriage = o.optString("hy");
			uinfo.auditList = new ArrayList<AuditItem>();
			o.optJSONArray("AuditList");
			// One variable is reused, but each block assigns a new instance before filling it, so
			// the five list entries are distinct objects. A missing sh_ key leaves that item's
			// result as "", and the item is still added.
			AuditItem item;
			item = new AuditItem();
			item.auditName = "个人身份证 ";
			item.auditResult = o.optString("sh_sfz");
			uinfo.auditList.add(item);
			item = new AuditItem();
			item.auditName = "工作证明（工作证、工作卡等）";
			item.auditResult = o.optString("sh_gzzm");
			uinfo.auditList.add(item);
			item = new AuditItem();
			item.auditName = "银行近期交易流水";
			item.auditResult = o.optString("sh_yhls");
			uinfo.auditList.add(item);
			item = new AuditItem();
			item.auditName = "公司证明";
			item.auditResult = o.optString("sh_gszm");
			uinfo.auditList.add(item);
			item = new AuditItem();
			item.auditName = "个人信用函";
			item.auditResult = o.optString("sh_grxyh");
			uinfo.auditList.add(item);
		}

		return uinfo;
	}

	@Override
	public String toString() {
		// Includes auditList, whose elements print through Object.toString because AuditItem does
		// not override it.
		return "BorrowUserInfo [borrowerId=" + borrowerId + ", borrowerName="
				+ borrowerName + ", annualEarning=" + annualEarning + ", house="
				+ house + ", education=" + education + ", jobtitle=" + jobtitle
				+ ", housingLoans=" + housingLoans + ", car=" + car
				+ ", marriage=" + marriage + ", auditList=" + auditList + "]";
	}


}
