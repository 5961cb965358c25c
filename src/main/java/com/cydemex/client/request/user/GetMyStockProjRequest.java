/*
 * Fetches one page of stock projects from "/user/myglist". The caller sets reqStartIndex and
 * reqPageCount before the request runs, and they are sent as "startindex" and "pagecount".
 * parseJsonObject turns the "list" array into repStockProjectList, and handleResponse passes this
 * object to the listener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyStockProjRequest extends JsonRequest {

	public interface GetMyStockProjRequestListener extends RequestBase.OnRequestListener {
		public void onGetMyStockProj(GetMyStockProjRequest req);
	}

	public GetMyStockProjRequest(GetMyStockProjRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/myglist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// No "type" field is sent, because this endpoint yields only stock projects.
			jsonObject.put("startindex", reqStartIndex);
			jsonObject.put("pagecount", reqPageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		boolean ret = true;
		try {
			// optJSONArray returns null for an absent or non-array "list", which the helper turns
			// into an empty list instead of an error.
			JSONArray itemListNode = rootNode.optJSONArray("list");
			repStockProjectList = generateStockProjectList(itemListNode);
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Calls StockProjectBasicInfo.createFromJson for each element in order. An element that is not
	 * a JSON object is printed and skipped, so the list may have fewer entries than the array.
	 */
	private List<StockProjectBasicInfo> generateStockProjectList(
			JSONArray JSProjectList) {
		List<StockProjectBasicInfo> retVal;
		retVal = new ArrayList<StockProjectBasicInfo>();
		for (int i = 0; JSProjectList != null && i < JSProjectList.length(); i++) {
			try {
				JSONObject JSProject = JSProjectList.getJSONObject(i);
				StockProjectBasicInfo address = StockProjectBasicInfo
						.createFromJson(JSProject);
				retVal.add(address);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/********************************** 以下为请求所需数据 ************************************/

	// 请求相关数据定义
	public int reqStartIndex;
	public int reqPageCount;

	public List<StockProjectBasicInfo> repStockProjectList;
	public int repTotal;

	@Override
	protected void handleResponse() {
		// The cast matches because the constructor only accepts a GetMyStockProjRequestListener.
		GetMyStockProjRequestListener listener = (GetMyStockProjRequestListener) getRequestListener();

		if (listener != null) {
			listener.onGetMyStockProj(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
