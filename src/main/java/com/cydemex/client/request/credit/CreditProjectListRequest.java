/*
 * Fetches one page of lending projects from /term/zlist. The caller sets the req fields (start
 * index, page size, s3, sort type and orderd value) before sending, and generateRequestBodyObject
 * copies them into the JSON body. parseJsonObject fills repTotal and repProjectList, and
 * handleResponse hands the request back through the listener.
 */
package com.cydemex.client.request.credit;

import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取借贷项目列表
 */
public class CreditProjectListRequest extends JsonRequest {
	public interface CreditProjectListRequestListener extends RequestBase.OnRequestListener {
		void onCreditProjectListFetched(CreditProjectListRequest request);
	}


	/**
	 * The paging inputs startindex and pagecount are sent as given, with no check that they are
	 * non-negative.
	 */
	public int				reqStartIndex	= 0;
	public int				reqPageCount;
	public String			reqS3			= null;
	public int				reqSortType		= 0;
	public String			reqOrder;

	public List<CreditProjectInfo>	repProjectList	= null;
	public int				repTotal		= 0;

	public CreditProjectListRequest(CreditProjectListRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/term/zlist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("startindex", reqStartIndex);
			jsonObject.put("pagecount", reqPageCount);
			// With org.json, put with a null value removes the key. A null reqS3 or reqOrder is
			// therefore left out of the body.
			jsonObject.put("s3", reqS3);
			// The int reqSortType is sent under the key order, and the string reqOrder is sent
			// under orderd.
			jsonObject.put("order", reqSortType);
			jsonObject.put("orderd", reqOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// optInt gives 0 when total is absent, so a missing total is not an error.
		repTotal = rootNode.optInt("total");
		JSONArray array = rootNode.optJSONArray("list");
		// A missing list becomes an empty list, so repProjectList is never null after a parse.
		repProjectList = array != null ? generateProjectList(array) : new ArrayList<CreditProjectInfo>();
		return true;
	}

	private List<CreditProjectInfo> generateProjectList(JSONArray array) {
		List<CreditProjectInfo> retVal = new ArrayList<CreditProjectInfo>();
		// An element that throws JSONException is logged and skipped. The list can therefore be
		// shorter than the page size even when more projects exist.
		for (int i=0;i<array.length();++i) {
			try {
				JSONObject o = array.getJSONObject(i);
				CreditProjectInfo info = CreditProjectInfo.createFromJson(o);
				retVal.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	@Override
	protected void handleResponse() {
		CreditProjectListRequestListener listener = (CreditProjectListRequestListener) getRequestListener();
		if (listener != null)
			listener.onCreditProjectListFetched(this);
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
