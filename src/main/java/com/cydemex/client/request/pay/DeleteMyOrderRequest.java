/*
 * Deletes an order with a signed body. cid and pid are sent with a time in seconds and a checksum
 * built from all three. The integer result_num from the reply is stored in repResultNum for the
 * listener.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyOrderRequest extends JsonRequest {

	public String reqCid;
	
	public String reqProjId;
	
	public int repResultNum;
	
	private String reqChestr;
	private long reqTime;
		
	public DeleteMyOrderRequest(DeleteMyOrderListener listener) {
		super(listener);
	}

	public interface DeleteMyOrderListener extends RequestBase.OnRequestListener {
		void deleteMyOrder(DeleteMyOrderRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/claim/dclaim";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cid", reqCid);
			jsonObject.put("pid", reqProjId);
			// The time is taken in seconds and kept in reqTime, so the same value is both sent as
			// t and signed.
			reqTime = System.currentTimeMillis() / 1000;
			jsonObject.put("t", reqTime);
			// The checksum source joins cid, pid and time with underscores: cid "12", pid "7" and
			// t 1700 give "12_7_1700". A null reqCid or reqProjId appears as the text "null".
			String signSource = new StringBuilder(String.valueOf(reqCid)).append("_").append(reqProjId).append("_").append(reqTime).toString();
			reqChestr = MD5.getMD5Str(signSource);
			jsonObject.put("chestr", reqChestr);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// Unlike optInt elsewhere, getInt throws when result_num is missing or not numeric,
			// which makes the parse return false.
			repResultNum = rootNode.getInt("result_num");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void handleResponse() {
		DeleteMyOrderListener  listener = (DeleteMyOrderListener)getRequestListener();
		if(listener != null) {
			listener.deleteMyOrder(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}

}
