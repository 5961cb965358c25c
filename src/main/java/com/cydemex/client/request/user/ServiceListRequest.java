/*
 * Posts a comment id, a project id and a maximum count to "/term/serviceinfo", and turns the
 * reply's "data" array into a list of CommentInfo objects in repProjectList. handleResponse then
 * passes the request to a ServiceListRequestListener, which reads the list from it. Parsing never
 * reports failure: a missing array gives an empty list, and unreadable entries are dropped.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.bean.CommentInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListRequest extends JsonRequest {
	public String reqCommentid;
	public String reqProjId;
	public int reqMax;
	
	/**
	 * Never null once parseJsonObject has run, but it may be empty.
	 */
	public List<CommentInfo> repProjectList;
	
	public ServiceListRequest(ServiceListRequestListener requestListener) {
		super(requestListener);
	}

	@Override
	protected String getRequestUrl() {
		return "/term/serviceinfo";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject obj = new JSONObject();
		
		try{
			obj.put("cid", reqCommentid);
			obj.put("projid", reqProjId);
			obj.put("max", reqMax);
		} catch (JSONException e) {
			// Unlike the other body builders here, a failed put still returns the object with
			// whatever keys were already written.
			e.printStackTrace();
		}
		
		return obj;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// optJSONArray yields null when "data" is absent or not an array, and generateProjectList
		// treats that as zero entries.
		JSONArray data = rootNode.optJSONArray("data");
		repProjectList = generateProjectList(data);
		
		return true;
	}

	private List<CommentInfo> generateProjectList(JSONArray list) {
		List<CommentInfo> retVal = new ArrayList<CommentInfo>();
		// The null check sits in the loop condition, so a null array just skips the loop.
		for (int i = 0; list != null && i < list.length(); ++i) {
			JSONObject obj;
			try {
				// An element that is not a JSON object throws here and is skipped. The list can
				// then be shorter than the array, while kept entries stay in array order.
				obj = list.getJSONObject(i);
				CommentInfo info = CommentInfo.createFromJson(obj);
				retVal.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return retVal;
	}

	@Override
	protected void handleResponse() {
		ServiceListRequestListener requestListener = (ServiceListRequestListener) getRequestListener();
		if (requestListener != null) {
			requestListener.onServiceListFetched(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
	
	public interface ServiceListRequestListener extends RequestBase.OnRequestListener {
		public void onServiceListFetched(ServiceListRequest request);
	}
}
