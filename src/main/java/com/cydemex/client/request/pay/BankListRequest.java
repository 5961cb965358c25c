/*
 * Fetches the list of bank names by sending an empty body to /base/banklist. The parser turns the
 * reply's list array into repBankList, one string per element, and handleResponse passes this
 * request to the listener. Its listener interface is named CardListRequestListener and is distinct
 * from the one nested in CardListRequest.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行列表
 * 
 */
public class BankListRequest extends JsonRequest {

	public List<String> repBankList;

	public BankListRequest(CardListRequestListener listener) {
		super(listener);
	}

	public interface CardListRequestListener extends RequestBase.OnRequestListener {
		void onCardList(BankListRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/base/banklist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// optJSONArray gives null when list is missing or is not an array; generateList then
			// returns an empty list rather than null.
			JSONArray list = rootNode.optJSONArray("list");
			repBankList = generateList(list);

			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	private List<String> generateList(JSONArray resList) {
		List<String> retVal = new ArrayList<String>();
		// The null check sits in the loop condition, so a null array skips the loop. An element
		// that getString can't read is logged and left out, so the result may be shorter than the
		// array.
		for (int i = 0; resList != null && i < resList.length(); i++) {
			try {
				String item = resList.getString(i);
				retVal.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	@Override
	protected void handleResponse() {
		CardListRequestListener listener = (CardListRequestListener) getRequestListener();
		if (listener != null) {
			listener.onCardList(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}


}
