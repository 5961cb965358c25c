/*
 * Deletes a project's discussion group. reqProjId and reqGroupId are sent as projid and cid, and
 * the listener receives this object to read repResult, the only value taken from the reply.
 */
package com.cydemex.client.request.usrprj;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDiscussionGroupRequest extends JsonRequest {
	
	public interface DeleteDiscussionGroupRequestListener extends RequestBase.OnRequestListener {
        void onDeleteDiscussionGroupFetched(DeleteDiscussionGroupRequest rep);
	}
	
	public DeleteDiscussionGroupRequest(DeleteDiscussionGroupRequestListener listener) {
        super(listener);
	}
	
	public String reqProjId;
	public String reqGroupId;
	
	public int repResult;

	@Override
	protected String getRequestUrl() {
		return "/user/delchat";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
        JSONObject obj = new JSONObject();
        try {
        	obj.put("projid", reqProjId);
        	// Either id left null is dropped from the body rather than sent as null, so the server
        	// sees a missing key.
        	obj.put("cid", reqGroupId);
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
		// optInt maps an absent result to 0, and true is returned whatever the body holds.
		repResult = root.optInt("result");
		return true;
	}

	@Override
	protected void handleResponse() {
		DeleteDiscussionGroupRequestListener listener = (DeleteDiscussionGroupRequestListener) this.getRequestListener();
        if (listener == null) {
            return;
        }
        listener.onDeleteDiscussionGroupFetched(this);
	}

}
