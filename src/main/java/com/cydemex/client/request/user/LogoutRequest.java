/*
 * Defines a request with an empty JSON body whose parse always succeeds without reading anything.
 * handleResponse then calls onLogout on the listener. generateTestResponse builds a fixed reply
 * with a header of msg "OK" and code 0, plus an empty body.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest extends JsonRequest {
	// 回调接口定义
	public interface LogoutRequestListener extends RequestBase.OnRequestListener {
		public void onLogout(LogoutRequest req);
	}

	public LogoutRequest(LogoutRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/login";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();

		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// Nothing is read from the reply, so any JSON object that reaches this point counts as
		// success.
		return true;
	}

	@Override
	protected void handleResponse() {
		// The constructor only accepts a LogoutRequestListener, so the cast matches.
		LogoutRequestListener listener = (LogoutRequestListener) getRequestListener();

		if (listener != null) {
			listener.onLogout(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		// The serialized result is {"header":{"msg":"OK","code":0},"body":{}}, although key order
		// may vary. If building it throws, the empty string is returned.
		JSONObject retTest = new JSONObject();
		String testText = "";
		try {
			JSONObject header = new JSONObject();
			header.put("msg", "OK");
			header.put("code", 0);
			retTest.put("header", header);

			JSONObject body = new JSONObject();
			retTest.put("body", body);

			testText = retTest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return testText;
	}
}
