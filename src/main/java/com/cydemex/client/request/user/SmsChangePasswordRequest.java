/*
 * Resets a password through "/user/findpass" using a phone number, the new password and an SMS
 * verification code, all sent as given with no padding. The reply's numeric "result" is stored in
 * repResult. handleResponse hands the request to a SmsChangePasswordRequestListener so it can read
 * that value.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsChangePasswordRequest extends JsonRequest {
	public String reqPhone;
	public String reqPasswd;
	public String reqYzm;
	public int repResult;
	
	public SmsChangePasswordRequest(SmsChangePasswordRequestListener requestListener) {
		super(requestListener);
	}
	
	public interface SmsChangePasswordRequestListener extends RequestBase.OnRequestListener {
		public void onSmsPasswordChanged(SmsChangePasswordRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/findpass";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("phone", reqPhone);
			obj.put("passwd", reqPasswd);
			obj.put("yzm", reqYzm);
		} catch (JSONException e) {
			e.printStackTrace();
			// Any put failure yields a null body rather than a partial one.
			obj = null;
		}
		
		return obj;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {	
			// getInt throws if "result" is absent or not a number. The method then returns false,
			// and repResult keeps its previous value (0 on a fresh request).
			repResult = rootNode.getInt("result");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	protected void handleResponse() {
		SmsChangePasswordRequestListener requestListener = (SmsChangePasswordRequestListener) getRequestListener();
		if (requestListener != null) {
			requestListener.onSmsPasswordChanged(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
