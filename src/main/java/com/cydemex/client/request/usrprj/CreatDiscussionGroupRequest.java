/*
 * Creates a discussion group for a project. reqProjId, reqGroupId and reqImei go out as projid,
 * cid and imei, and the reply fills repResult and repGroupID. The listener reads both from the
 * request object handed to it.
 */
package com.cydemex.client.request.usrprj;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatDiscussionGroupRequest extends JsonRequest {
	
	public interface CreatDiscussionGroupRequestListener extends RequestBase.OnRequestListener {
        void onCreatDiscussionGroupFetched(CreatDiscussionGroupRequest rep);
	}
	
	public CreatDiscussionGroupRequest(CreatDiscussionGroupRequestListener listener) {
        super(listener);
	}
	
	public String reqProjId;
	public String reqGroupId;
	public String reqImei;
	
	public int repResult;
	public String repGroupID;

	@Override
	protected String getRequestUrl() {
		return "/user/cchat";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
        JSONObject obj = new JSONObject();
        try {
        	// Any of the three String fields left null is dropped from the body rather than sent
        	// as null.
        	obj.put("projid", reqProjId);
        	obj.put("cid", reqGroupId);
        	obj.put("imei", reqImei);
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
		// optInt gives 0 for a missing or non-numeric result, and optString gives an empty string
		// for a missing cid. Parsing never reports failure.
		repResult = root.optInt("result");
		repGroupID = root.optString("cid");
		return true;
	}

	@Override
	protected void handleResponse() {
		CreatDiscussionGroupRequestListener listener = (CreatDiscussionGroupRequestListener) this.getRequestListener();
        // With no listener attached the reply is dropped silently.
        if (listener == null) {
            return;
        }
        listener.onCreatDiscussionGroupFetched(this);
	}

}
