/*
 * Fetches one page of reward projects: the req fields go into the body as paging and query keys,
 * the reply's total and list fill repTotal and repProjectList, and handleResponse passes this
 * request to the RewardProjectListRequestListener.
 */
package com.cydemex.client.request.reward;

import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardProjectListRequest extends JsonRequest {
    // request fields
    public int reqStartIndex;
    public int reqPageCount;
    public int reqS1;
    public String reqS3;
    public int reqSortType;
    public String reqOrder;

    // response fields
    public int repTotal;
    public List<RewardProjectInfo> repProjectList;

    public RewardProjectListRequest(RewardProjectListRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/term/hlist";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jBody = new JSONObject();
        try {
            // startindex and pagecount come straight from reqStartIndex and reqPageCount, so
            // moving to another page means changing these fields before sending again.
            jBody.put("startindex", reqStartIndex);
            jBody.put("pagecount", reqPageCount);
            jBody.put("s1", reqS1);
            jBody.put("s3", reqS3);
            // The names cross over: the int reqSortType is sent as order, while the string
            // reqOrder is sent as orderd.
            jBody.put("order", reqSortType);
            jBody.put("orderd", reqOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jBody;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootObj) {
        // total defaults to 0 when absent, and a missing list becomes an empty repProjectList, so
        // any reply object parses as success.
        repTotal = rootObj.optInt("total");
        JSONArray projList = rootObj.optJSONArray("list");
        repProjectList = generateProjectList(projList);
        return true;
    }

    private List<RewardProjectInfo> generateProjectList(JSONArray projList) {
        List<RewardProjectInfo> retVal = new ArrayList<RewardProjectInfo>();
        // The loop is null-safe; elements that are not objects are printed and skipped, so
        // repProjectList.size() can fall below the array length while repTotal still holds the
        // server's count.
        for (int i = 0; projList != null && i < projList.length(); i++) {
            try {
                JSONObject o = projList.getJSONObject(i);
                RewardProjectInfo info = RewardProjectInfo.createFromJson(o);
                retVal.add(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        RewardProjectListRequestListener listener = (RewardProjectListRequestListener) getRequestListener();
        if (listener != null) {
            listener.onRewardProjectListFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    public static interface RewardProjectListRequestListener extends RequestBase.OnRequestListener {
        void onRewardProjectListFetched(RewardProjectListRequest request);
    }
}
