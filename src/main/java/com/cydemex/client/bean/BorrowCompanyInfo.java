/*
 * Details of a borrowing company plus its audit items, built only from JSON. createFromJson copies
 * ten string fields, then turns each element of the "AuditList" array into an AuditItem, so the
 * list keeps the array's order.
 */
package com.cydemex.client.bean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 借款公司信息
 */
public class BorrowCompanyInfo {
	public String bcompanyId;
	public String bcompanyName;
	public String bcompanyZhucheziben;
	public String bcompanyShiShouZiBen;
	public String bcompanyCreatetime;
	public String bcompanyLastIncoming;
	public String bcompanyLastprofit;
	public String bcompanyPlanIncoming;
	public String bcompanyPlanProfit;
	public String bcompanyIntroduction;
	public List<AuditItem> auditList;

	public static BorrowCompanyInfo createFromCursor(Cursor cursor) {
		return null;
	}

	/**
	 * A null object returns null rather than throwing, so callers must check the result. Otherwise
	 * auditList is always a non-null list, empty when "AuditList" is absent or is not an array.
	 */
	public static BorrowCompanyInfo createFromJson(JSONObject o) {
		BorrowCompanyInfo bcompanyInfo = null;
		if (o != null) {
			bcompanyInfo =  new BorrowCompanyInfo();
			bcompanyInfo.bcompanyId = o.optString("bcompany_id");
			bcompanyInfo.bcompanyName = o.optString("bcompany_name");
			bcompanyInfo.bcompanyZhucheziben = o.optString("bcompany_zhucheziben");
			bcompanyInfo.bcompanyShiShouZiBen = o.optString("bcompany_shishouziben");
			bcompanyInfo.bcompanyCreatetime = o.optString("bcompany_createtime");
			bcompanyInfo.bcompanyLastIncoming = o.optString("bcompany_lastincoming");
			bcompanyInfo.bcompanyLastprofit = o.optString("bcompany_lastprofit");
			bcompanyInfo.bcompanyPlanIncoming = o.optString("bcompany_planincoming");
			bcompanyInfo.bcompanyPlanProfit = o.optString("bcompany_planprofit");
			bcompanyInfo.bcompanyIntroduction = o.optString("bcompany_introduction");
			bcompanyInfo.auditList = new ArrayList<AuditItem>();
			JSONArray array = o.optJSONArray("AuditList");
			// Each element must be a JSON object: optJSONObject gives null otherwise, and
			// AuditItem.createFromJson dereferences its argument.
			if (array != null)
				for (int i = 0; i< array.length(); i++)
					bcompanyInfo.auditList.add(AuditItem.createFromJson(array.optJSONObject(i)));
		}

		return bcompanyInfo;
	}

}
