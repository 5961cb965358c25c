/*
 * Requests one page of account cash flow records. reqStartindex, reqPerpage and reqTypeid go into
 * the body, and the reply's data array is converted element by element into CashflowInfo objects.
 * The result lands in repCardInfoList for the listener to read.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.bean.CashflowInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金流水列表
 * 
 */
public class CashflowListRequest extends JsonRequest {

	public List<CashflowInfo> repCardInfoList;
	/**
	 * The defaults send startindex 0, perpage 20 and typeid 0. Change these before the body is
	 * built to ask for another page or type.
	 */
	public int reqStartindex = 0;
	public int reqPerpage = 20;
	/**
	 * 账户操作类型
	 */
	public int reqTypeid = 0;

	public CashflowListRequest(CashflowListRequestListener listener) {
		super(listener);
	}

	public interface CashflowListRequestListener extends RequestBase.OnRequestListener {
		void onCashflowList(CashflowListRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/mycashflow";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("startindex", reqStartindex);
			jsonObject.put("perpage", reqPerpage);
			jsonObject.put("typeid", reqTypeid);
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// The records come from data, not from list as in the card and bank requests; a
			// missing array yields an empty list.
			JSONArray list = rootNode.optJSONArray("data");
			repCardInfoList = generateList(list);

			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	private List<CashflowInfo> generateList(JSONArray resList) {
		List<CashflowInfo> retVal = new ArrayList<CashflowInfo>();
		for (int i = 0; resList != null && i < resList.length(); i++) {
			try {
				// An element that is not an object, or that CashflowInfo.createFromJson rejects
				// with a JSONException, is skipped.
				JSONObject jsonObject = resList.getJSONObject(i);
				CashflowInfo item = CashflowInfo.createFromJson(jsonObject);
				retVal.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	@Override
	protected void handleResponse() {
		CashflowListRequestListener listener = (CashflowListRequestListener) getRequestListener();
		if (listener != null) {
			listener.onCashflowList(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}


}
