/*
 * Fetches the bid records of one lending project from /term/ztzinfo. The project id is sent both
 * in the query string and as projid in the JSON body. parseJsonObject reads total and the list
 * array into repTotal and repBidRecordInfoList, and handleResponse passes the request to the
 * listener.
 */
package com.cydemex.client.request.credit;

import com.cydemex.client.bean.BidRecordInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借贷项目竞标纪录列表
 */
public class GetBidRecordRequest extends JsonRequest {
	public interface GetBidRecordRequestListener extends RequestBase.OnRequestListener {
		void onBidRecordFetched(GetBidRecordRequest request);
	}

	public String reqProjectId;
	public int reqStartInde = 0;
	public int reqPageCount;

	/**
	 * Stays 0 when the reply has no total, because optInt defaults to 0.
	 */
	public int repTotal = 0;
	public List<BidRecordInfo> repBidRecordInfoList = null;

	public GetBidRecordRequest(GetBidRecordRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		// reqProjectId must be set before sending. It is appended unchanged after proj_id=.
		return "/term/ztzinfo?proj_id=" + reqProjectId;
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("projid", reqProjectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		repTotal = rootNode.optInt("total");
		JSONArray array = rootNode.optJSONArray("list");
		// A missing list is replaced by an empty array, so generateList still runs and returns an
		// empty list, never null.
		if (array == null)
			array = new JSONArray();
		repBidRecordInfoList = generateList(array);
		return true;
	}

	private List<BidRecordInfo> generateList(JSONArray array) {
		List<BidRecordInfo> retVal = new ArrayList<BidRecordInfo>();
		// Each element is parsed on its own. One that fails with JSONException is logged and
		// dropped, so the list can be shorter than repTotal.
		for (int i=0;i<array.length();++i) {
			try {
				JSONObject o = array.getJSONObject(i);
				BidRecordInfo info = BidRecordInfo.createFromJson(o);
				retVal.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	@Override
	protected void handleResponse() {
		GetBidRecordRequestListener listener = (GetBidRecordRequestListener) getRequestListener();
		if (listener != null)
			listener.onBidRecordFetched(this);
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
