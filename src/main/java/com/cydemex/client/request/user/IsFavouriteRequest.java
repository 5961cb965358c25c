/*
 * Asks "/user/isfav" about the project whose id is in reqProjId. From the reply it reads the
 * integer fields "result" and "num" into repResult and repNum, then passes this object to the
 * listener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class IsFavouriteRequest extends JsonRequest {

	public interface IsFavouriteRequestListener extends RequestBase.OnRequestListener {
		public void onIsFavourite(IsFavouriteRequest req);
	}

	public IsFavouriteRequest(IsFavouriteRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/isfav";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("projid", reqProjId);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed put returns null instead of a body without the project id.
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		boolean ret = true;
		try {
			// optInt yields 0 when a key is missing or is not numeric, so a reply without these
			// fields still parses as a success with both values at 0.
			repResult = rootNode.optInt("result");
			repNum = rootNode.optInt("num");
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/********************************** 以下为请求所需数据 ************************************/

	// 请求相关数据定义
	public String reqProjId;

	public int repResult;
	public int repNum;

	@Override
	protected void handleResponse() {
		// The constructor only accepts an IsFavouriteRequestListener, so the cast matches.
		IsFavouriteRequestListener listener = (IsFavouriteRequestListener) getRequestListener();
		if (listener != null) {
			listener.onIsFavourite(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
