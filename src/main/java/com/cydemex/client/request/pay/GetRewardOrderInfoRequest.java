/*
 * Fetches details for one order. reqClaimId is sent with a fixed type of 3, the reply's result
 * goes into repResult, and its data object goes into repOrderInfo through
 * RewardOrderInfo.createFromJson. The listener then reads both from this request.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.bean.RewardOrderInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取赠金订单信息
 * 
 */
public class GetRewardOrderInfoRequest extends JsonRequest {

	public String reqClaimId;
	public RewardOrderInfo repOrderInfo;
	public int repResult;

	public GetRewardOrderInfoRequest(GetRewardOrderInfoRequestListener listener) {
		super(listener);
	}

	public interface GetRewardOrderInfoRequestListener extends RequestBase.OnRequestListener {
		void onGetRewardOrderInfo(GetRewardOrderInfoRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/claim/phinfo";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("claim_id", reqClaimId);
			// The type is hard-coded to 3 here, where GetStockOrderInfoRequest sends 1.
			jsonObject.put("type", 3);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// repResult is assigned first, so it keeps the reply's value even when data is missing
			// and the parse returns false.
			repResult = rootNode.optInt("result");
			JSONObject data = rootNode.getJSONObject("data");
			// Any exception from createFromJson is also caught and makes the parse fail.
			repOrderInfo = RewardOrderInfo.createFromJson(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	protected void handleResponse() {
		GetRewardOrderInfoRequestListener listener = (GetRewardOrderInfoRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetRewardOrderInfo(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}


}
