/*
 * Fetches the user's account balances by sending an empty body to /user/mycash. Three doubles from
 * the reply's data object are copied into the rep fields, which the listener reads from this
 * request.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户账户信息
 * 
 */
public class GetUserAccountRequest extends JsonRequest {

	public GetUserAccountRequest(GetUserAccountRequestListener listener) {
		super(listener);
	}

	public interface GetUserAccountRequestListener extends RequestBase.OnRequestListener {
		void onUserAccountFetched(GetUserAccountRequest request);
	}

	/**
	 * repAccountTotal comes from ye and repAccountUnusable from dj; all three stay 0.0 until a
	 * reply parses.
	 */
	public double repAccountTotal;
	public double repAccountAvailable;// 可提现金额
	public double repAccountUnusable;

	@Override
	protected String getRequestUrl() {
		return "/user/mycash";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {

		try {

			// getJSONObject and getDouble throw on a missing key, so any absent value makes the
			// parse fail. Fields read before the failing one keep their new values.
			JSONObject data = rootNode.getJSONObject("data");
			repAccountTotal = data.getDouble("ye");
			repAccountAvailable = data.getDouble("ky");
			repAccountUnusable = data.getDouble("dj");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	protected void handleResponse() {
		GetUserAccountRequestListener listener = (GetUserAccountRequestListener) getRequestListener();
		if (listener != null) {
			listener.onUserAccountFetched(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}


}
