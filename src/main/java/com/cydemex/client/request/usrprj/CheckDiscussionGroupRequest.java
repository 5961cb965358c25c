/*
 * Asks the server for the discussion group of one project. The caller fills reqProjId, and the
 * JsonRequest hooks below build the body and read the reply. handleResponse then hands this object
 * to the listener, which reads repGroupID from it.
 */
package com.cydemex.client.request.usrprj;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDiscussionGroupRequest extends JsonRequest {
	
	public interface CheckDiscussionGroupRequestListener extends RequestBase.OnRequestListener {
        void onCheckDiscussionGroupFetched(CheckDiscussionGroupRequest rep);
	}
	
	public CheckDiscussionGroupRequest(CheckDiscussionGroupRequestListener listener) {
        super(listener);
	}
	
	public String reqProjId;
	
	public String repGroupID;

	@Override
	protected String getRequestUrl() {
		return "/user/checkchat";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
        JSONObject obj = new JSONObject();
        try {
        	// A null reqProjId removes the key instead of storing null. The catch only logs, so
        	// the object is returned either way.
        	obj.put("projid", reqProjId);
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
		// optString yields an empty string when cid is absent, and true is returned regardless, so
		// an empty repGroupID is the only sign of a missing group id.
		repGroupID = root.optString("cid");
		return true;
	}

	@Override
	protected void handleResponse() {
		CheckDiscussionGroupRequestListener listener = (CheckDiscussionGroupRequestListener) this.getRequestListener();
        if (listener == null) {
            return;
        }
        listener.onCheckDiscussionGroupFetched(this);
	}

}
