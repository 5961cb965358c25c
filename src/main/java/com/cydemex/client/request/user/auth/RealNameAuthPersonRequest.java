/*
 * Submits personal real-name verification to "/user/person" with just a name and an identification
 * number, under keys "uname" and "iccard". The reply's numeric result is stored in repResult.
 * handleResponse passes the request to the OnRealNameAuthPersonListener nested in this class.
 */
package com.cydemex.client.request.user.auth;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人实名认证
 */
public class RealNameAuthPersonRequest extends JsonRequest {

	public String reqUname;
	/**
	 * Uses the same "iccard" key as the company request; a null value leaves the key out of the
	 * body.
	 */
	public String reqIccard;
	
	public int repResult;
	
	public RealNameAuthPersonRequest(OnRealNameAuthPersonListener requestListener) {
		super(requestListener);
	}
	
	public interface OnRealNameAuthPersonListener extends RequestBase.OnRequestListener {
		public void onRealNameAuthPerson(RealNameAuthPersonRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/person";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("uname", reqUname);
			obj.put("iccard", reqIccard);
		} catch (JSONException e) {
			e.printStackTrace();
			// Any put failure yields a null body.
			obj = null;
		}
		return obj;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {	
			// A missing or non-numeric "result" throws, so parsing returns false and repResult
			// keeps its previous value.
			repResult = rootNode.getInt("result");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void handleResponse() {
		OnRealNameAuthPersonListener requestListener = (OnRealNameAuthPersonListener) getRequestListener();
		if (requestListener != null) {
			requestListener.onRealNameAuthPerson(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		// No canned test reply is supplied here.
		return null;
	}
}
