/*
 * Asks the server at "/user/regyzm" to send an SMS verification code to reqPhone, with reqReason
 * telling which flow the code is for. Only the numeric result code is read back. handleResponse
 * passes the request to a SmsCodeRequestListener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码请求类
 */
public class SmsCodeRequest extends JsonRequest {
	/**
	 * Named values for reqReason. The same endpoint serves each of them, and the chosen number is
	 * sent unchanged as "reason".
	 */
	public static final int REGISTER_TYPE = 1;
	public static final int CHANGE_PASSWORD = 2;
	public static final int BIND_PHONE = 3;
	public static final int SET_PAY_PASSWORD = 5;
	public static final int MODIFY_PAY_PASSWORD = 6;
	
	public String reqPhone;
	/**
	 * Not checked against the constants above, so any int is sent.
	 */
	public int reqReason;
	
	public int repResult;
	
	public SmsCodeRequest(SmsCodeRequestListener requestListener) {
		super(requestListener);
	}
	
	public interface SmsCodeRequestListener extends RequestBase.OnRequestListener {
		public void onSmsCodeSent(SmsCodeRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/regyzm";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("phone", reqPhone);
			obj.put("reason", reqReason);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		
		return obj;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {	
			// A missing or non-numeric "result" makes getInt throw, and this returns false.
			repResult = rootNode.getInt("result");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void handleResponse() {
		SmsCodeRequestListener requestListener = (SmsCodeRequestListener) getRequestListener();
		if (requestListener != null) {
			requestListener.onSmsCodeSent(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		// No canned test reply is supplied here.
		return null;
	}
}
