/*
 * Holds the investment totals for one stock project and its list of investors, parsed from a
 * server JSON object. Each array entry is handed to InvesterInfo.createFromJson. Unlike the other
 * beans it does not implement Parcelable.
 */
package com.cydemex.client.bean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockProjectInvestInfo {

	public String sprjId;

	public int sprjInvestTotalMoney;

	public int sprjInvestPersonCount;

	public double sprjInvestFinishRate;

    public List<InvesterInfo> sprjInvesterList;

	private StockProjectInvestInfo() {
		
	}

	public static StockProjectInvestInfo createFromCursor(Cursor cursor) {
		StockProjectInvestInfo project = new StockProjectInvestInfo();
		return project;
	}

	/**
	 * sprjInvesterList is always a non-null list, empty when "sprj_invester_list" is absent. An
	 * entry that is not a JSON object reaches InvesterInfo.createFromJson as null from
	 * optJSONObject. The finish rate falls back to 0 instead of NaN.
	 */
	public static StockProjectInvestInfo createFromJson(JSONObject o) {
		StockProjectInvestInfo project = new StockProjectInvestInfo();
		project.sprjId = o.optString("sprj_id");
		project.sprjInvestTotalMoney = o.optInt("sprj_invest_total_money");
		project.sprjInvestPersonCount = o.optInt("sprj_invest_person_count");
		project.sprjInvestFinishRate = o.optDouble("sprj_invest_finish_rate", 0);
        project.sprjInvesterList = new ArrayList<InvesterInfo>();
        JSONArray array = o.optJSONArray("sprj_invester_list");
        if (array != null) {
            for(int i = 0 ; i < array.length() ; i++) {
                project.sprjInvesterList.add(InvesterInfo.createFromJson(array.optJSONObject(i)));
            }
        }
		return project;
	}


	@Override
	public String toString() {
		return "StockProjectInvestInfo [invester_id=" + sprjId
				+ ", sprj_invest_total_money=" + sprjInvestTotalMoney + ", sprj_invest_person_count="
				+ sprjInvestPersonCount + ", sprj_invest_finish_rate="
				+ sprjInvestFinishRate + ", sprj_invester_list="
				+ sprjInvesterList + "]";
	}

  
}
