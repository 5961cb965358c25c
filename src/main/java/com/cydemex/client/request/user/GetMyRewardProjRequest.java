/*
 * Fetches one page of reward projects from "/user/myhlist". The caller sets reqStartIndex and
 * reqPageCount, which generateRequestBodyObject sends as "startindex" and "pagecount".
 * parseJsonObject converts the response's "list" array into repRewardProjectList, and
 * handleResponse then hands this object to the listener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyRewardProjRequest extends JsonRequest {

	public interface GetMyRewardProjRequestListener extends RequestBase.OnRequestListener {
		public void onGetMyRewardProj(GetMyRewardProjRequest req);
	}

	public GetMyRewardProjRequest(GetMyRewardProjRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/myhlist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Unlike the favourite and investment requests, no "type" is sent, because this
			// endpoint returns only reward projects.
			jsonObject.put("startindex", reqStartIndex);
			jsonObject.put("pagecount", reqPageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		boolean ret = true;
		try {
			// A missing "list" becomes null, and the helper then produces an empty list, so
			// repRewardProjectList is set whenever parsing succeeds.
			JSONArray itemListNode = rootNode.optJSONArray("list");
			repRewardProjectList = generateRewardProjectList(itemListNode);
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Converts each array element with RewardProjectInfo.createFromJson. Elements that are not
	 * JSON objects are printed and left out, so 5 entries with one bad element give 4 items.
	 */
	private List<RewardProjectInfo> generateRewardProjectList(
			JSONArray JSProjectList) {
		List<RewardProjectInfo> retVal;
		retVal = new ArrayList<RewardProjectInfo>();
		for (int i = 0; JSProjectList != null && i < JSProjectList.length(); i++) {
			try {
				JSONObject JSProject = JSProjectList.getJSONObject(i);
				RewardProjectInfo address = RewardProjectInfo
						.createFromJson(JSProject);
				retVal.add(address);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/********************************** 以下为请求所需数据 ************************************/

	// 请求相关数据定义
	public int reqStartIndex;
	public int reqPageCount;

	public List<RewardProjectInfo> repRewardProjectList;
	public int repTotal;

	@Override
	protected void handleResponse() {
		// The constructor only takes a GetMyRewardProjRequestListener, so the cast matches the
		// stored listener.
		GetMyRewardProjRequestListener listener = (GetMyRewardProjRequestListener) getRequestListener();

		if (listener != null) {
			listener.onGetMyRewardProj(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
