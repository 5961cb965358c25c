/*
 * Requests the borrowing company's details for a project from /term/zuinfo, sending reqProjId as
 * projid. The whole reply root is passed to BorrowCompanyInfo.createFromJson, and the result is
 * stored in repBorrowCompanyInfo. handleResponse then passes the request to the listener.
 */
package com.cydemex.client.request.credit;

import com.cydemex.client.bean.BorrowCompanyInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取借贷企业信息
 */
public class GetBorrrowCompanyRequest extends JsonRequest {
	public interface GetBorrrowCompanyRequestListener extends RequestBase.OnRequestListener {
		void onBorrrowCompanyFetched(GetBorrrowCompanyRequest request);
	}

	/**
	 * Set this before sending. A null id makes put drop the projid key, which leaves an empty
	 * body.
	 */
	public String reqProjId;
	public BorrowCompanyInfo repBorrowCompanyInfo = null;

	public GetBorrrowCompanyRequest(GetBorrrowCompanyRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/term/zuinfo";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("projid", reqProjId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// Parses the root object itself, not a data child. It returns true without checking what
		// createFromJson produced.
		repBorrowCompanyInfo = BorrowCompanyInfo.createFromJson(rootNode);
		return true;
	}

	@Override
	protected void handleResponse() {
		GetBorrrowCompanyRequestListener listener = (GetBorrrowCompanyRequestListener) getRequestListener();
		if (listener != null)
			listener.onBorrrowCompanyFetched(this);
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
