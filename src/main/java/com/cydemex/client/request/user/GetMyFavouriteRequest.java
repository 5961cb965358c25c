/*
 * Fetches one page of the user's favourite projects from "/user/myfav" and parses it into one of
 * three typed lists. The caller sets reqType, reqStartIndex and reqPageCount before the request
 * runs, and generateRequestBodyObject copies them into the body. parseJsonObject reads the "list"
 * array and fills only the rep list that matches reqType. handleResponse then passes this object
 * to the listener, so the listener must read the list that belongs to the reqType it sent.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyFavouriteRequest extends JsonRequest {

	/**
	 * The listener gets the finished request itself, and it reads the results from the public rep
	 * fields.
	 */
	public interface GetMyFavouriteRequestListener extends RequestBase.OnRequestListener {
		public void onGetMyFavourite(GetMyFavouriteRequest req);
	}

	public GetMyFavouriteRequest(GetMyFavouriteRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/myfav";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// If put fails, the exception is only printed and the partly filled object is still
			// returned as the body.
			jsonObject.put("type", reqType);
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
			// optJSONArray yields null when "list" is absent or is not an array. The generate
			// helpers turn that null into an empty list instead of failing.
			JSONArray itemListNode = rootNode.optJSONArray("list");
			// reqType 1 selects stock, 2 credit and 3 reward. For example, reqType 2 with three
			// array entries leaves three items in repCreditProjectList. Any other value parses
			// nothing but still returns true.
			switch (reqType) {
			case 1:
				repStockProjectList = generateStockProjectList(itemListNode);
				break;
			case 2:
				repCreditProjectList = generateCreditProjectList(itemListNode);
				break;
			case 3:
				repRewardProjectList = generateRewardProjectList(itemListNode);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Runs RewardProjectInfo.createFromJson on each array element. An element that is not a JSON
	 * object is printed and skipped, so an array of 4 whose index 2 is a string yields 3 items.
	 */
	private List<RewardProjectInfo> generateRewardProjectList(
			JSONArray JSProjectList) {
		List<RewardProjectInfo> retVal;
		retVal = new ArrayList<RewardProjectInfo>();
		if (JSProjectList != null) {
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
		}
		return retVal;

	}

	/**
	 * Works the same way as the reward helper but builds CreditProjectInfo items. A null array
	 * gives an empty list, never null.
	 */
	private List<CreditProjectInfo> generateCreditProjectList(
			JSONArray JSProjectList) {
		List<CreditProjectInfo> retVal;
		retVal = new ArrayList<CreditProjectInfo>();
		if (JSProjectList != null) {
			for (int i = 0; JSProjectList != null && i < JSProjectList.length(); i++) {
				try {
					JSONObject JSProject = JSProjectList.getJSONObject(i);
					CreditProjectInfo address = CreditProjectInfo
							.createFromJson(JSProject);
					retVal.add(address);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return retVal;

	}

	/**
	 * Works the same way as the other helpers but builds StockProjectBasicInfo items, keeping the
	 * array order and dropping elements that fail.
	 */
	private List<StockProjectBasicInfo> generateStockProjectList(
			JSONArray JSProjectList) {
		List<StockProjectBasicInfo> retVal;
		retVal = new ArrayList<StockProjectBasicInfo>();
		if (JSProjectList != null) {
			for (int i = 0; JSProjectList != null && i < JSProjectList.length(); i++) {
				try {
					JSONObject JSProject = JSProjectList.getJSONObject(i);
					StockProjectBasicInfo address = StockProjectBasicInfo
							.createFromJson(JSProject);
					retVal.add(address);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return retVal;
	}

	/********************************** 以下为请求所需数据 ************************************/

	// 请求相关数据定义
	public int reqType;
	/**
	 * These are sent as "startindex" and "pagecount" to choose which slice of the favourites the
	 * server returns.
	 */
	public int reqStartIndex;
	public int reqPageCount;

	public List<StockProjectBasicInfo> repStockProjectList;
	public List<CreditProjectInfo> repCreditProjectList;
	public List<RewardProjectInfo> repRewardProjectList;

	public int repTotal;

	@Override
	protected void handleResponse() {
		// The cast holds because the constructor accepts only a GetMyFavouriteRequestListener.
		GetMyFavouriteRequestListener listener = (GetMyFavouriteRequestListener) getRequestListener();

		if (listener != null) {
			listener.onGetMyFavourite(this);
		}
	}

	/**
	 * Returning null supplies no canned test response for this request.
	 */
	@Override
	protected String generateTestResponse() {
		return null;
	}
}
