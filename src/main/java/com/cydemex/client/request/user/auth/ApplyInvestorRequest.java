/*
 * Submits an investor application to "/user/applytzr" with an area number, a position and a
 * free-text reason, under keys "area", "zw" and "content". The reply's numeric result is saved in
 * repResult. handleResponse passes the request to an OnApplyInvestorListener.
 */
package com.cydemex.client.request.user.auth;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请投资人
 */
public class ApplyInvestorRequest extends JsonRequest {
	public int reqArea;
	public String reqPosition;
	public String reqReason;
	
	public int repResult;
	
	public ApplyInvestorRequest(OnApplyInvestorListener requestListener) {
		super(requestListener);
	}
	
	public interface OnApplyInvestorListener extends RequestBase.OnRequestListener {
		public void onApplyInvestor(ApplyInvestorRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/applytzr";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("area", reqArea);
			obj.put("zw", reqPosition);
			obj.put("content", reqReason);
		} catch (JSONException e) {
			e.printStackTrace();
			// Any put failure returns a null body instead of a partial one.
			obj = null;
		}
		return obj;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {	
			// A missing or non-numeric "result" throws, so parsing returns false and repResult is
			// left unchanged.
			repResult = rootNode.getInt("result");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void handleResponse() {
		OnApplyInvestorListener requestListener = (OnApplyInvestorListener) getRequestListener();
		if (requestListener != null) {
			requestListener.onApplyInvestor(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
