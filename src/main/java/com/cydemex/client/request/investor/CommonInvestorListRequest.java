/*
 * Fetches one page of investors from "/user/tzrlist" and hands it to a
 * RewardGoodInfoListRequestListener. The caller sets reqStartindex and reqPagecount before the
 * body is built, because generateRequestBodyObject reads them. parseJsonObject turns the response
 * into repTotal and a list of CommonInvesterInfo. handleResponse then passes the whole request to
 * the listener, which reads the rep fields from it.
 */
package com.cydemex.client.request.investor;

import com.cydemex.client.bean.CommonInvesterInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonInvestorListRequest extends JsonRequest {

    public interface RewardGoodInfoListRequestListener extends RequestBase.OnRequestListener {
        void onRewardGoodInfoListFetched(CommonInvestorListRequest request);
    }

    /**
     * Paging inputs, sent as "startindex" and "pagecount"; if they are never set they go out as 0.
     */
    public int reqStartindex;
    public int reqPagecount;
    
    /**
     * Filled by parseJsonObject: repTotal is the response's "total" and the list holds only the
     * entries of the returned page.
     */
    public int repTotal;
    public List<CommonInvesterInfo> repCommonInvesterInfoList;
    
    public CommonInvestorListRequest(RewardGoodInfoListRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/user/tzrlist";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startindex", reqStartindex);
            jsonObject.put("pagecount", reqPagecount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // optInt gives 0 when "total" is missing, and optJSONArray gives null when "list" is
        // missing or not an array. Parsing therefore never reports failure.
        repTotal = rootNode.optInt("total");
        JSONArray array = rootNode.optJSONArray("list");
        repCommonInvesterInfoList = generateProjectList(array);
        return true;
    }

    /**
     * Builds a fresh list each time; a null array gives an empty list rather than null, so
     * listeners can iterate without a null check.
     */
    private List<CommonInvesterInfo> generateProjectList(JSONArray array) {
        List<CommonInvesterInfo> retVal = new ArrayList<CommonInvesterInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // A bad element is printed and skipped, so the result can be shorter than the array: 5
            // entries with one non-object gives 4 items.
            try {
                JSONObject o = array.getJSONObject(i);
                CommonInvesterInfo stockProjectBasicInfo = CommonInvesterInfo.createFromJson(o);
                retVal.add(stockProjectBasicInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        // The request itself is passed so the listener can read repTotal and
        // repCommonInvesterInfoList; nothing is called when no listener is set.
        RewardGoodInfoListRequestListener listener = (RewardGoodInfoListRequestListener) getRequestListener();
        if (listener != null) {
            listener.onRewardGoodInfoListFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        // No canned test response is offered for this request.
        return "";
    }

}
