/*
 * Fetches the startup configuration from BASE_INIT_URL with an empty JSON body. It turns the reply
 * into the server time, the area update time, the show string, a gyinfo value and seven lists. The
 * three FilterInfo lists gtype, htype and flowtype get a catch-all entry added at the front. The
 * other two FilterInfo lists and the two integer lists are copied as sent. handleResponse then
 * gives the request to OnInitListener.onInit.
 */
package com.cydemex.client.request.init;

import com.cydemex.client.bean.FilterInfo;
import com.cydemex.client.request.base.BaseUrl;
import com.cydemex.client.request.base.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends JsonRequest {
	public interface OnInitListener extends OnRequestListener {
		public abstract void onInit(InitRequest req);
	}

	// Response params
	public long repSystime;
	public long repAreauptime;
	public String repShow;//开启的过滤标
	/**
	 * Starts at 0, and is set to 0 again when gyinfo is absent, because optInt returns 0 in that
	 * case.
	 */
	public int repGyinfo = 0;

	/**
	 * Each list stays null, or keeps an earlier value, when its key is missing from the reply.
	 */
	public List<FilterInfo> repGFilterInfo;
	public List<FilterInfo> repHFilterInfo;
	public List<Integer> repGmjsjList;
	public List<Integer> repHmjsjList;
	public List<FilterInfo> repGxmjdInfo;
	public List<FilterInfo> repHxmjdInfo;
	public List<FilterInfo> repFlowtypeInfo;

	public InitRequest(OnInitListener l) {
		super(l);
	}
	
	@Override
	protected String getRequestUrl() {
		return BaseUrl.BASE_INIT_URL;
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// These three keys are required. getLong or getString throws when one is missing, and
			// the method returns false before any list is read.
			repSystime = rootNode.getLong("systime");
			repAreauptime = rootNode.getLong("areauptime");
			repShow = rootNode.getString("show");
            repGyinfo = rootNode.optInt("gyinfo");

			JSONArray jsonArray = rootNode.optJSONArray("gtype");
			if (jsonArray != null) {
				repGFilterInfo = new ArrayList<FilterInfo>();
                // The catch-all entry has filterId 0 and sits at index 0, so a gtype array of two
                // objects gives a list of three.
                FilterInfo unlimitFilterInfo = new FilterInfo();
                unlimitFilterInfo.filterId = 0;
                unlimitFilterInfo.filterName = "不限";
                repGFilterInfo.add(unlimitFilterInfo);
				JSONObject jsonObject;
				for (int i = 0; i < jsonArray.length(); ++i) {
					jsonObject = jsonArray.getJSONObject(i);
					FilterInfo filterInfo = FilterInfo.createFromJson(jsonObject);
					repGFilterInfo.add(filterInfo);
				}
			}
			
			jsonArray = rootNode.optJSONArray("htype");
			if (jsonArray != null) {
				repHFilterInfo = new ArrayList<FilterInfo>();
                FilterInfo unlimitFilterInfo = new FilterInfo();
                unlimitFilterInfo.filterId = 0;
                unlimitFilterInfo.filterName = "不限";
                repHFilterInfo.add(unlimitFilterInfo);
				JSONObject jsonObject;
				for (int i = 0; i < jsonArray.length(); ++i) {
					jsonObject = jsonArray.getJSONObject(i);
					FilterInfo filterInfo = FilterInfo.createFromJson(jsonObject);
					repHFilterInfo.add(filterInfo);
				}
			}

			// getInt accepts numbers and numeric strings and throws on anything else, which stops
			// parsing with false.
			jsonArray = rootNode.optJSONArray("gmjsj");
			if (jsonArray != null) {
				repGmjsjList = new ArrayList<Integer>();
				for (int i = 0; i < jsonArray.length(); ++i) {
					repGmjsjList.add(jsonArray.getInt(i));
				}
			}

			jsonArray = rootNode.optJSONArray("hmjsj");
			if (jsonArray != null) {
				repHmjsjList = new ArrayList<Integer>();
				for (int i = 0; i < jsonArray.length(); ++i) {
					repHmjsjList.add(jsonArray.getInt(i));
				}
			}

			// No catch-all entry is added here, so the list indexes match the server array.
			jsonArray = rootNode.optJSONArray("gxmjd");
			if (jsonArray != null) {
				repGxmjdInfo = new ArrayList<FilterInfo>();
				JSONObject jsonObject;
				for (int i = 0; i < jsonArray.length(); ++i) {
					jsonObject = jsonArray.getJSONObject(i);
					FilterInfo filterInfo = FilterInfo.createFromJson(jsonObject);
					repGxmjdInfo.add(filterInfo);
				}
			}

			jsonArray = rootNode.optJSONArray("hxmjd");
			if (jsonArray != null) {
				repHxmjdInfo = new ArrayList<FilterInfo>();
				JSONObject jsonObject;
				for (int i = 0; i < jsonArray.length(); ++i) {
					jsonObject = jsonArray.getJSONObject(i);
					FilterInfo filterInfo = FilterInfo.createFromJson(jsonObject);
					repHxmjdInfo.add(filterInfo);
				}
			}

			// flowtype gets the same catch-all entry as gtype and htype.
			jsonArray = rootNode.optJSONArray("flowtype");
			if (jsonArray != null) {
				repFlowtypeInfo = new ArrayList<FilterInfo>();
                FilterInfo unlimitFilterInfo = new FilterInfo();
                unlimitFilterInfo.filterId = 0;
                unlimitFilterInfo.filterName = "不限";
                repFlowtypeInfo.add(unlimitFilterInfo);
				JSONObject jsonObject;
				for (int i = 0; i < jsonArray.length(); ++i) {
					jsonObject = jsonArray.getJSONObject(i);
					FilterInfo filterInfo = FilterInfo.createFromJson(jsonObject);
					repFlowtypeInfo.add(filterInfo);
				}
			}
			
			return true;
		} catch (JSONException e) {
			// An element that fails to parse leaves the fields already set in place while the
			// method returns false.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void handleResponse() {
		OnInitListener l = (OnInitListener) getRequestListener();
		if (l != null) {
			l.onInit(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
