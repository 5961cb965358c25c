/*
 * Fetches the start-screen advert from a fixed path with an empty JSON body. It copies the image,
 * name, link, dwell time, ad type and animation type into public fields, then passes the request
 * to OnGetStartAdverListener.
 */
package com.cydemex.client.request.init;

import com.cydemex.client.request.base.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStartAdverRequest extends JsonRequest {
	public interface OnGetStartAdverListener extends OnRequestListener {
		public abstract void onGetStartAdver(GetStartAdverRequest req);
	}
	
	//Const

	public static final int SHOW_TO_FILL = 0;			//全屏
	public static final int SHOW_HALF = 1;				//半屏


	public static final int ANIM_TO_RIGHT = 0;		//向右滑动
	public static final int ANIM_TO_LEFT = 1;			//向左滑动
	public static final int ANIM_TO_BOTTOM = 2;		//向下滑动
	public static final int ANIM_TO_TOP = 3;			//向上滑动
	public static final int ANIM_TO_BIG = 4;			//变大出现

	// Response params
	public String repCoverUrl;			//启动页封面图地址
	public String repName;				//广告事件名称
	public String repHtmlUrl;			//跳转页面网址
	public double repDwelltime;		//停留时间
	public int repAdtype;				//类型
	public int repAnimationtype;		//动画类型

	/**
	 * The parameter is typed as OnRequestListener, but the listener must implement
	 * OnGetStartAdverListener because handleResponse casts it.
	 */
	public GetStartAdverRequest(OnRequestListener l) {
		super(l);
	}

	@Override
	protected String getRequestUrl() {
		return "/base/startad";
	}

	@Override 
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// Every field is read with an opt method, so missing keys give an empty string, NaN for
		// dwelltime, or 0 for the two ints. Parsing always succeeds.
		repCoverUrl = rootNode.optString("img");
		repName = rootNode.optString("name");
		repHtmlUrl = rootNode.optString("url");
		repDwelltime = rootNode.optDouble("dwelltime");
		// A missing adtype or animationtype reads as 0, which is the same value as SHOW_TO_FILL
		// and ANIM_TO_RIGHT.
		repAdtype = rootNode.optInt("adtype");
		repAnimationtype = rootNode.optInt("animationtype");
		return true;
	}

	@Override
	protected void handleResponse() {
		OnGetStartAdverListener l = (OnGetStartAdverListener) getRequestListener();
		if (l != null) {
			l.onGetStartAdver(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
	
	/**
	 * Builds a sample reply with header code 0 and a body of three update-time fields, each set to
	 * 100. It returns an empty string if building fails.
	 */
	protected String getTextData() {
		JSONObject rootObject = new JSONObject();
		try {
			JSONObject headObject = new JSONObject();
			headObject.put("code", 0);
			headObject.put("msg", "success");
			rootObject.put("header", headObject);

			JSONObject bodyObject = new JSONObject();
			bodyObject.put("stockupdatetime", 100);
			bodyObject.put("channelupldatetime", 100);
			bodyObject.put("mychannelupdatetime", 100);
			rootObject.put("body", bodyObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return rootObject.toString();
	}
}
