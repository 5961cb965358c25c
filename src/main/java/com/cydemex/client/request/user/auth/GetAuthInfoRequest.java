/*
 * Fetches the user's real-name verification details from "/user/rzinfo" with an empty request
 * body. It builds an AuthInfo from the reply's "data" object, then hands the request to a
 * GetAuthInfoRequestListener so it can read repAuthInfo.
 */
package com.cydemex.client.request.user.auth;

import com.cydemex.client.bean.AuthInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取实名认证信息
 */
public class GetAuthInfoRequest extends JsonRequest {
	/**
	 * Stays null if parsing fails, because the assignment only happens after "data" has been read.
	 */
	public AuthInfo repAuthInfo;
	
	public GetAuthInfoRequest(GetAuthInfoRequestListener requestListener) {
		super(requestListener);
	}
	
	public interface GetAuthInfoRequestListener extends RequestBase.OnRequestListener {
		public void onAuthInfoFetched(GetAuthInfoRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/rzinfo";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		// No parameters are sent; the body is an empty object, not null.
		JSONObject obj = new JSONObject();
		
		return obj;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// getJSONObject throws when "data" is missing or not an object, so the method returns
			// false without calling AuthInfo.createFromJson.
			repAuthInfo = AuthInfo.createFromJson(rootNode.getJSONObject("data"));
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	protected void handleResponse() {
		GetAuthInfoRequestListener requestListener = (GetAuthInfoRequestListener) getRequestListener();
		if (requestListener != null) {
			requestListener.onAuthInfoFetched(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
