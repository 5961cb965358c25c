/*
 * Removes a bound card. reqId is sent as id to /user/delcard, the result code from the reply is
 * stored in repResult, and the listener receives this request to inspect it.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除银行卡
 * 
 */
public class DelCardRequest extends JsonRequest {

	/**
	 * 接口返回结果
	 */
	public int repResult;
	public String reqId;
	
	public DelCardRequest(DelCardRequestListener listener) {
		super(listener);
	}

	public interface DelCardRequestListener extends RequestBase.OnRequestListener {
		void onDelCard(DelCardRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/delcard";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", reqId);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failing put yields a null body rather than one without id.
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// optInt turns a missing or non-numeric result into 0, so this parse fails only when
			// rootNode itself is null.
			repResult = rootNode.optInt("result");
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	protected void handleResponse() {
		DelCardRequestListener listener = (DelCardRequestListener) getRequestListener();
		if (listener != null) {
			listener.onDelCard(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}


}
