/*
 * Fetches the user's bound cards by sending an empty body to /user/cardlist. Each object in the
 * reply's list array becomes a CardInfo through CardInfo.createFromJson, and the filled
 * repCardInfoList is read by the listener that handleResponse calls with this request.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.bean.CardInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡列表
 * 
 */
public class CardListRequest extends JsonRequest {

	public List<CardInfo> repCardInfoList;

	public CardListRequest(CardListRequestListener listener) {
		super(listener);
	}

	public interface CardListRequestListener extends RequestBase.OnRequestListener {
		void onCardList(CardListRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/cardlist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			JSONArray list = rootNode.optJSONArray("list");
			// A missing or non-array list leaves repCardInfoList empty, not null, and parsing
			// still returns true.
			repCardInfoList = generateList(list);

			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	private List<CardInfo> generateList(JSONArray resList) {
		List<CardInfo> retVal = new ArrayList<CardInfo>();
		for (int i = 0; resList != null && i < resList.length(); i++) {
			try {
				// A JSONException while reading or converting one element drops only that element.
				// For example, an array of three where the second is a number yields a list of
				// two.
				JSONObject jsonObject = resList.getJSONObject(i);
				CardInfo item = CardInfo.createFromJson(jsonObject);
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
