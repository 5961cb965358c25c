/*
 * Fetches stock order details for reqClaimId. It sends type 1 to /claim/pginfo, stores the reply's
 * result in repResult, and turns its data object into repOrderInfo through
 * StockOrderInfo.createFromJson. The listener then reads both from this request.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.bean.StockOrderInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取股权订单信息
 * 
 */
public class GetStockOrderInfoRequest extends JsonRequest {

	public String reqClaimId;
	public StockOrderInfo repOrderInfo;
	public int repResult;

	public GetStockOrderInfoRequest(GetStockOrderInfoRequestListener listener) {
		super(listener);
	}

	public interface GetStockOrderInfoRequestListener extends RequestBase.OnRequestListener {
		void onGetStockOrderInfo(GetStockOrderInfoRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/claim/pginfo";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("claim_id", reqClaimId);
			// Type 1 is fixed here, where the reward-order request sends 3.
			jsonObject.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// result is read before data, so repResult is set even if the later getJSONObject
			// throws and the method returns false.
			repResult = rootNode.optInt("result");
			JSONObject data = rootNode.getJSONObject("data");
			// An exception of any kind from StockOrderInfo.createFromJson is caught below and
			// turns into a false return.
			repOrderInfo = StockOrderInfo.createFromJson(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	protected void handleResponse() {
		GetStockOrderInfoRequestListener listener = (GetStockOrderInfoRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetStockOrderInfo(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}


}
