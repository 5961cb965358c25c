/*
 * Loads the full detail of one lending project from /term/zinfo, passing the project id in the
 * query string and sending no JSON body. From the reply's data object it builds the project info
 * and the bid records in caimdata. When present, it also builds the borrowing user from udata and
 * the company from cdata. handleResponse then notifies the listener, which reads the rep fields.
 */
package com.cydemex.client.request.credit;

import com.cydemex.client.bean.BidRecordInfo;
import com.cydemex.client.bean.BorrowCompanyInfo;
import com.cydemex.client.bean.BorrowUserInfo;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditProjectRequest extends JsonRequest {
	public interface CreditProjectRequestListener extends RequestBase.OnRequestListener {
		void onCreditProjectFetched(CreditProjectRequest request);
	}

	/**
	 * Must be set before the URL is built. It is appended unchanged after sprj_id=.
	 */
	public String reqProjectId = null;

	public CreditProjectInfo repProjectInfo = null;
	public List<BidRecordInfo> repBidRecordInfoList = null;
	public BorrowUserInfo repBorrowUserInfo = null;
	public BorrowCompanyInfo repBorrowCompanyInfo = null;

	public CreditProjectRequest(CreditProjectRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/term/zinfo?sprj_id=" + reqProjectId;
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		// Returns null because the id travels in the URL, not in a body.
		return null;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// data and caimdata are required. If either is missing, getJSONObject or getJSONArray
			// throws and the method returns false.
			JSONObject data = rootNode.getJSONObject("data");
			repProjectInfo = CreditProjectInfo.createFromJson(data);

			// Rebuilt on every parse so bid records never pile up across calls.
			repBidRecordInfoList = new ArrayList<BidRecordInfo>();
			JSONArray caimdata = data.getJSONArray("caimdata");
			if (caimdata != null) {
				for (int i=0;i<caimdata.length();++i) {
					BidRecordInfo info = BidRecordInfo.createFromJson(caimdata.getJSONObject(i));
					repBidRecordInfoList.add(info);
				}
			}

			// udata and cdata are optional, and each sits in its own catch. A missing or malformed
			// block leaves its field as it was (null on a new request) without failing the whole
			// parse.
			try {
				repBorrowUserInfo = BorrowUserInfo.createFromJson(data.getJSONObject("udata"));
			} catch (Exception ex) {
				// udata可能不存在，忽略
			}

			try {
				repBorrowCompanyInfo = BorrowCompanyInfo.createFromJson(data.getJSONObject("cdata"));
			} catch (Exception ex) {
				// cdata可能不存在，忽略
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void handleResponse() {
		CreditProjectRequestListener listener = (CreditProjectRequestListener) getRequestListener();
		if (listener != null)
			listener.onCreditProjectFetched(this);
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
