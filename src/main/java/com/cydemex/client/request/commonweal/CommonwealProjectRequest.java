/*
 * Fetches the detail of one project from /term/gyinfo, sending an empty JSON body. The reply's
 * data object becomes a RewardProjectInfo, and its step array becomes a list of
 * RewardProjectGoodInfo. handleResponse then passes the request itself to the listener, which
 * reads the two rep fields.
 */
package com.cydemex.client.request.commonweal;

import com.cydemex.client.bean.RewardProjectGoodInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取阅读详情
 */
public class CommonwealProjectRequest extends JsonRequest {
	public interface CommonwealProjectRequestListener extends RequestBase.OnRequestListener {
		void onCommonwealProjectFetched(CommonwealProjectRequest request);
	}


	/**
	 * Both stay null until a parse succeeds and are set back to null when it fails, so a null
	 * value means there is no valid reply.
	 */
	public RewardProjectInfo			repProjectInfo	= null;
	public List<RewardProjectGoodInfo>	repGoodInfoList	= null;


	public CommonwealProjectRequest(CommonwealProjectRequestListener listener) {
		super(listener);
	}


	@Override
	protected String getRequestUrl() {
		return "/term/gyinfo";
	}


	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}


	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		boolean retVal = false;

		try {
			// data and step are required. getJSONObject and getJSONArray throw if either is
			// missing, which leads to the catch and a false return.
			JSONObject data = rootNode.getJSONObject("data");

			repProjectInfo = RewardProjectInfo.createFromJson(data);

			JSONArray step = data.getJSONArray("step");
			// A new list is built on each parse, so results never append to an earlier reply. An
			// empty step array gives an empty list, not null.
			repGoodInfoList = new ArrayList<RewardProjectGoodInfo>();
			for (int i = 0; i < step.length(); ++i) {
				JSONObject obj = step.getJSONObject(i);
				RewardProjectGoodInfo info = RewardProjectGoodInfo.createFromJson(obj);
				repGoodInfoList.add(info);
			}

			retVal = true;
		} catch (JSONException e) {
			e.printStackTrace();
			// Both are cleared together so a half-filled result, with the project parsed but the
			// steps failed, is never left for the listener.
			repProjectInfo = null;
			repGoodInfoList = null;
		}
		return retVal;
	}


	@Override
	protected void handleResponse() {
		CommonwealProjectRequestListener listener = (CommonwealProjectRequestListener) getRequestListener();
		if (listener != null)
			listener.onCommonwealProjectFetched(this);
	}


	@Override
	protected String generateTestResponse() {
		return "";
	}

}
