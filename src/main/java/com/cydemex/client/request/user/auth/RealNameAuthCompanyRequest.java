/*
 * Submits company real-name verification to "/user/corp": a name, an identification number and
 * four image strings keyed "img1" to "img4". The reply's numeric result goes to repResult.
 * handleResponse hands the request to this class's own OnRealNameAuthPersonListener, a separate
 * interface from the one of the same name in RealNameAuthPersonRequest.
 */
package com.cydemex.client.request.user.auth;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业实名认证
 */
public class RealNameAuthCompanyRequest extends JsonRequest {

	public String reqUname;
	public String reqIccard;
	
	/**
	 * Each is sent as a plain string; org.json's put removes the key for a null value, so an unset
	 * image leaves its key out of the body.
	 */
	public String reqImg1;
	public String reqImg2;
	public String reqImg3;
	public String reqImg4;
	
	public int repResult;
	
	public RealNameAuthCompanyRequest(OnRealNameAuthPersonListener requestListener) {
		super(requestListener);
	}
	
	/**
	 * Nested in this class, so implementers must use
	 * RealNameAuthCompanyRequest.OnRealNameAuthPersonListener, not the person request's interface.
	 */
	public interface OnRealNameAuthPersonListener extends RequestBase.OnRequestListener {
		public void onRealNameAuthPerson(RealNameAuthCompanyRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/corp";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("uname", reqUname);
			obj.put("iccard", reqIccard);
			obj.put("img1", reqImg1);
			obj.put("img2", reqImg2);
			obj.put("img3", reqImg3);
			obj.put("img4", reqImg4);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed put returns null instead of a partly filled body.
			obj = null;
		}
		return obj;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {	
			// A missing or non-numeric "result" throws, so parsing returns false.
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
		return null;
	}
}
