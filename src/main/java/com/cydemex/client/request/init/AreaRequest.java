/*
 * Requests the area list from BASE_AREA_URL with an empty JSON body. It stores the update time and
 * the parsed AreaInfo list, then passes the request to OnAreaListener.onArea.
 */
package com.cydemex.client.request.init;

import com.cydemex.client.bean.AreaInfo;
import com.cydemex.client.request.base.BaseUrl;
import com.cydemex.client.request.base.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaRequest extends JsonRequest {
	public interface OnAreaListener extends OnRequestListener {
		public abstract void onArea(AreaRequest req);
	}

	// Response params
    public long repUpdateTime;
	public List<AreaInfo> repGAreaInfo;
	
	public AreaRequest(OnAreaListener l) {
		super(l);
	}
	@Override
	protected String getRequestUrl() {
		return BaseUrl.BASE_AREA_URL;
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
        try {
            // getLong throws when areauptime is missing or not numeric, so parsing fails and
            // returns false.
            repUpdateTime = rootNode.getLong("areauptime");
            JSONArray jsonArray = rootNode.optJSONArray("data");
            // Without a data array, repGAreaInfo is not assigned by this call.
            if (jsonArray != null) {
                repGAreaInfo = new ArrayList<AreaInfo>();
                // A placeholder entry always sits at index 0, so three areas in data give a list
                // of size four.
                AreaInfo areaInfo = new AreaInfo("#", -1, "0");
                repGAreaInfo.add(areaInfo);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // A non-object element throws here, which leaves repUpdateTime set and the
                    // list partly filled while the method returns false.
                    jsonObject = jsonArray.getJSONObject(i);
                    areaInfo = AreaInfo.createFromJson(jsonObject);
                    repGAreaInfo.add(areaInfo);
                }
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return false;
	}

	@Override
	protected void handleResponse() {
		OnAreaListener l = (OnAreaListener) getRequestListener();
		if (l != null) {
			l.onArea(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
