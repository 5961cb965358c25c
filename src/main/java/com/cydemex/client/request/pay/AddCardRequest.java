/*
 * Sends a card-binding request. The caller fills reqBankName, reqCardNum and reqType, and the body
 * builder puts them under bname, num and type. The parser stores the reply's result in repResult,
 * and the listener is then handed this request so it can read that value.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑卡
 * 
 */
public class AddCardRequest extends JsonRequest {

	/**
	 * 接口返回结果
	 */
	public int repResult;
	public String reqBankName;
	public String reqCardNum;
	/**
	 * 银行卡类型
	 */
	public int reqType;
	
	public AddCardRequest(AddCardRequestListener listener) {
		super(listener);
	}

	public interface AddCardRequestListener extends RequestBase.OnRequestListener {
		void onAddCard(AddCardRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/addcard";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("bname", reqBankName);
			jsonObject.put("num", reqCardNum);
			jsonObject.put("type", reqType);
		} catch (JSONException e) {
			e.printStackTrace();
			// If any put fails, null is returned instead of a partly filled body.
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// optInt yields 0 when result is absent or not numeric, so a reply without it still
			// parses as success, with repResult 0.
			repResult = rootNode.optInt("result");
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	protected void handleResponse() {
		AddCardRequestListener listener = (AddCardRequestListener) getRequestListener();
		if (listener != null) {
			listener.onAddCard(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}


}
