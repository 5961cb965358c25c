/*
 * Fetches the details of one reward project, sending reqProjectId as projid. The reply's data
 * object fills repProjectInfo, its step array fills repGoodInfoList, and handleResponse passes
 * this request to the RewardProjectRequestListener.
 */
package com.cydemex.client.request.reward;

import com.cydemex.client.bean.RewardProjectGoodInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardProjectRequest extends JsonRequest {
    // request fields
    public String reqProjectId;

    // response fields
    public RewardProjectInfo repProjectInfo;
    public List<RewardProjectGoodInfo> repGoodInfoList;

    public RewardProjectRequest(RewardProjectRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/term/hinfo";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jBody = new JSONObject();
        try {
            jBody.put("projid", reqProjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jBody;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootObj) {
        boolean retVal = false;
        try {
            // RewardProjectInfo is built from data itself, while step is read from inside data, so
            // both must be present for a successful parse.
            JSONObject jData = rootObj.getJSONObject("data");
            repProjectInfo = RewardProjectInfo.createFromJson(jData);
            JSONArray jGoodInfoList = jData.getJSONArray("step");
            repGoodInfoList = new ArrayList<>();
            // Entries keep the order of the step array, and one element that is not an object
            // aborts the whole parse instead of being skipped.
            for (int i = 0; i < jGoodInfoList.length(); i++) {
                JSONObject o = jGoodInfoList.getJSONObject(i);
                RewardProjectGoodInfo info = RewardProjectGoodInfo.createFromJson(o);
                repGoodInfoList.add(info);
            }
            retVal = true;
        } catch (JSONException e) {
            e.printStackTrace();
            // Both response fields are cleared on failure, so a listener gets the project with its
            // goods or neither, and the method returns false.
            repProjectInfo = null;
            repGoodInfoList = null;
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        RewardProjectRequestListener listener = (RewardProjectRequestListener) getRequestListener();
        if (listener != null) {
            listener.onRewardProjectFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    public static interface RewardProjectRequestListener extends RequestBase.OnRequestListener {
        void onRewardProjectFetched(RewardProjectRequest request);
    }
}
