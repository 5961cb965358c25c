/*
 * Submits a new project. The caller fills the req fields and repCreatType, and
 * generateRequestBodyObject maps them onto short body keys. The listener reads repResult from the
 * request object passed back to it.
 */
package com.cydemex.client.request.usrprj;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatProjectRequest extends JsonRequest {
	
	public interface CreatProjectRequestListener extends RequestBase.OnRequestListener {
        void onCreatProjectFetched(CreatProjectRequest rep);
	}
	
	public CreatProjectRequest(CreatProjectRequestListener listener) {
        super(listener);
	}
	
	public String reqProjName;
	public String reqProjHylx;
	public String reqProjXmjj;
	public String reqProjLxr;
	public String reqProjLxrphone;
	public String reqProjXmjd;
	
	/**
	 * These int fields default to 0, so any left unset are sent as 0 rather than omitted. The
	 * String fields, by contrast, drop out of the body when null.
	 */
	public int reqProjRzje;
	public int repCreatType;
	public int reqProjXrbl;
	public int reqProjMjsj;
	
	public int repResult;

	@Override
	protected String getRequestUrl() {
		return "/user/addpro";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
        JSONObject obj = new JSONObject();
        try {
        	obj.put("pname", reqProjName);
        	// repCreatType, despite its prefix, is an input: it is written as the type value of
        	// the body.
        	obj.put("type", repCreatType);
        	obj.put("hylx", reqProjHylx);
        	obj.put("rzje", reqProjRzje);
        	obj.put("xrbl", reqProjXrbl);
        	obj.put("xmjj", reqProjXmjj);
        	obj.put("lxr", reqProjLxr);
        	obj.put("lxrphone", reqProjLxrphone);
        	obj.put("xmjd", reqProjXmjd);
        	obj.put("mjsj", reqProjMjsj);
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
		// A missing or non-numeric result reads as 0, and true is returned whatever the body
		// holds.
		repResult = root.optInt("result");
		return true;
	}

	@Override
	protected void handleResponse() {
		CreatProjectRequestListener listener = (CreatProjectRequestListener) this.getRequestListener();
        if (listener == null) {
            return;
        }
        listener.onCreatProjectFetched(this);
	}

}
