/*
 * Posts one chat message to a project's discussion group. projid, cid, imei and content come from
 * the req fields, and the listener reads repResult from the request object handed back to it.
 */
package com.cydemex.client.request.usrprj;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UserchatRequest extends JsonRequest {
	
	public interface UserchatRequestListener extends RequestBase.OnRequestListener {
        void onUserchatFetched(UserchatRequest rep);
	}
	
	public UserchatRequest(UserchatRequestListener listener) {
        super(listener);
	}
	
	public String reqProjId;
	public String reqGroupId;
	public String reqImei;
	public String reqContent;
	
	public int repResult;
	
	@Override
	protected String getRequestUrl() {
		return "/user/userchat";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
        JSONObject obj = new JSONObject();
        try {
        	obj.put("projid", reqProjId);
        	obj.put("cid", reqGroupId);
        	obj.put("imei", reqImei);
            // A null reqContent removes the content key, while the other three fields are still
            // sent.
            obj.put("content", reqContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}

	@Override
	protected boolean parseJsonObject(JSONObject root) {
		// optInt turns an absent result into 0, and parsing always reports success.
		repResult = root.optInt("result");
		return true;
	}

	@Override
	protected void handleResponse() {
		UserchatRequestListener listener = (UserchatRequestListener) this.getRequestListener();
        if (listener == null) {
            return;
        }
        listener.onUserchatFetched(this);
	}

}
