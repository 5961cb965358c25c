/*
 * Requests the banners for the lending home page from /term/tpic, sending a fixed tid in the body.
 * parseJsonObject turns the list array into BannerInfo objects through generateBannerList and
 * keeps the adstring text. handleResponse then hands the request to the listener, which reads
 * repBannerList and repAdString. parseJsonObject returns true whichever of these fields are
 * present.
 */
package com.cydemex.client.request.credit;

import com.cydemex.client.bean.BannerInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页借贷Banner信息
 */
public class CreditBannerRequest extends JsonRequest {
	public interface CreditBannerRequestListener extends RequestBase.OnRequestListener {
		void onCreditBannerFetched(CreditBannerRequest request);
	}

	/**
	 * Not null after a parse, because an absent list becomes an empty list.
	 */
	public List<BannerInfo> repBannerList = null;
	/**
	 * Filled with optString, so it is not null after parsing even when adstring is missing.
	 */
	public String repAdString;

	public CreditBannerRequest(CreditBannerRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/term/tpic";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// tid is the only body field. It is a constant, so every instance sends the same body.
			jsonObject.put("tid", 16);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// optJSONArray returns null rather than throwing when list is missing or is not an array.
		// That is why the null check chooses an empty list here.
		JSONArray array = rootNode.optJSONArray("list");
		repBannerList = array == null ? new ArrayList<BannerInfo>() : generateBannerList(array);
		repAdString = rootNode.optString("adstring");
		return true;
	}

	private List<BannerInfo> generateBannerList(JSONArray array) {
		List<BannerInfo> retVal = new ArrayList<BannerInfo>();
		// Each entry is parsed in its own try, so an entry that throws JSONException is logged and
		// skipped while the rest still load. For example, three entries with a bad second entry
		// give a two-item list.
		for (int i=0;i<array.length();++i) {
			try {
				JSONObject o = array.getJSONObject(i);
				BannerInfo bInfo = BannerInfo.createFromJson(o, 2);
				retVal.add(bInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	@Override
	protected void handleResponse() {
		CreditBannerRequestListener listener = (CreditBannerRequestListener) getRequestListener();
		if (listener != null)
			listener.onCreditBannerFetched(this);
	}

	@Override
	protected String generateTestResponse() {
		// While test is false the method returns an empty string. The else branch builds a header
		// and body sample only when the flag is true.
		boolean test = false;
		if (!test) {
			return "";
		} else { // test
			JSONObject json = new JSONObject();
			try {
				JSONObject header = new JSONObject();
				header.put("msg", "OK");
				header.put("code", 0);
				json.put("header", header);

				JSONObject body = new JSONObject();
				json.put("body", body);
				body.put("adstring", "这里是测试广告，请付费啊!");

				JSONArray array = new JSONArray();
				JSONObject banner = new JSONObject();
				banner.put("imageurl", "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/bd_logo1_31bdc765.png");
				banner.put("prjid", "100");
				banner.put("prjtype", 0);
				array.put(banner);
				JSONObject banner1 = new JSONObject();
				banner1.put("imageurl", "http://d.hiphotos.baidu.com/image/pic/item/562c11dfa9ec8a13d0f91696f403918fa1ecc0e1.jpg");
				banner1.put("prjid", "101");
				banner1.put("prjtype", 0);
				array.put(banner1);
				body.put("bannerlist", array);

				return json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}
	}
}
