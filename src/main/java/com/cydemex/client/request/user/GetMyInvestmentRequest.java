/*
 * Fetches one page of project records from "/user/mytz" and parses it into a stock, credit or
 * reward list chosen by reqType. The caller sets reqType, reqStartIndex and reqPageCount before
 * sending, and generateRequestBodyObject puts them into the body. parseJsonObject fills only the
 * list that matches reqType from the "list" array. handleResponse then hands this object to the
 * listener, which reads the result from the rep field that matches the type it sent.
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

public class GetMyInvestmentRequest extends JsonRequest {

	/**
	 * The listener receives this request object once the response has been handled, and it reads
	 * the parsed results from its public fields.
	 */
	public interface GetMyInvestmentRequestListener extends RequestBase.OnRequestListener {
		public void onGetMyInvestment(GetMyInvestmentRequest req);
	}

	public GetMyInvestmentRequest(GetMyInvestmentRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/mytz";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The three caller-set fields go out unchanged. A JSONException is printed and the
			// object is returned anyway.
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
			// A missing or non-array "list" gives null here, and each helper turns that into an
			// empty list.
			JSONArray itemListNode = rootNode.optJSONArray("list");
			// Type 1 fills the stock list, 2 the credit list and 3 the reward list. For example,
			// reqType 3 with an empty array sets repRewardProjectList to an empty list. Other
			// values leave every list untouched but still return true.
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
	 * The null test sits in the loop condition, so a null array skips the loop and returns an
	 * empty list. Each element that getJSONObject rejects is printed and skipped.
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

	/**
	 * Builds CreditProjectInfo items one per array element in order. Elements that are not objects
	 * are dropped, so the list can be shorter than the array.
	 */
	private List<CreditProjectInfo> generateCreditProjectList(
			JSONArray JSProjectList) {
		List<CreditProjectInfo> retVal;
		retVal = new ArrayList<CreditProjectInfo>();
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
		return retVal;
	}

	/**
	 * Builds StockProjectBasicInfo items the same way. An exception other than JSONException from
	 * createFromJson escapes to parseJsonObject, which then returns false.
	 */
	private List<StockProjectBasicInfo> generateStockProjectList(
			JSONArray JSProjectList) {
		List<StockProjectBasicInfo> retVal;
		retVal = new ArrayList<StockProjectBasicInfo>();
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
		return retVal;
	}

	/********************************** 以下为请求所需数据 ************************************/

	// 请求相关数据定义
	public int reqType;
	/**
	 * These become "startindex" and "pagecount" in the body and select the page to fetch.
	 */
	public int reqStartIndex;
	public int reqPageCount;

	public List<CreditProjectInfo> repCreditProjectList;
	public List<RewardProjectInfo> repRewardProjectList;
	public List<StockProjectBasicInfo> repStockProjectList;
	public int repTotal;

	@Override
	protected void handleResponse() {
		// The constructor accepts only a GetMyInvestmentRequestListener, so this cast matches what
		// was passed in.
		GetMyInvestmentRequestListener listener = (GetMyInvestmentRequestListener) getRequestListener();

		if (listener != null) {
			listener.onGetMyInvestment(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}

}
