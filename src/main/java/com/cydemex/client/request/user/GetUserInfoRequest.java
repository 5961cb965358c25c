/*
 * Fetches the current user's profile from "/user/uinfo" with an empty body. On success,
 * parseJsonObject keeps the parsed UserInfo in repUserInfo and also stores it in the static
 * WCApplication.mUserinfo for the rest of the app. handleResponse then passes this request to the
 * listener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.UserInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoRequest extends JsonRequest {
	// 回调接口定义
	public interface GetUserInfoRequestListener extends RequestBase.OnRequestListener {
		public void onUserInfoFetched(GetUserInfoRequest req);

	}

	public GetUserInfoRequest(GetUserInfoRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/uinfo";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();

		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		boolean ret = true;
		try {
			// getJSONObject throws when "data" is missing or is not an object. The parse then
			// returns false, and neither repUserInfo nor the global copy is updated.
			JSONObject retItemNode = rootNode.getJSONObject("data");
			repUserInfo = UserInfo.createFromJson(retItemNode);
			WCApplication.getInst();
			// The same UserInfo instance is kept both here and in repUserInfo, so code reading
			// either one sees the same object.
			WCApplication.mUserinfo = repUserInfo;
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	// 返回数据定义
	public UserInfo repUserInfo;

	@Override
	protected void handleResponse() {
		// The cast holds because the constructor only accepts a GetUserInfoRequestListener.
		GetUserInfoRequestListener listener = (GetUserInfoRequestListener) getRequestListener();
		if (listener != null) {
			listener.onUserInfoFetched(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
