/*
 * Fetches one page of projects linked to an investor id from "/user/tzrproject". Callers fill
 * reqUid, reqStartIndex and reqPageCount first, since generateRequestBodyObject reads them into
 * the JSON body. parseJsonObject stores the "total" count and a StockProjectBasicInfo list in the
 * rep fields. handleResponse hands the request back through StockBasicProjectListRequestListener,
 * so the listener reads the results off it.
 */
package com.cydemex.client.request.investor;

import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestorBasicProjectListRequest extends JsonRequest {

    public interface StockBasicProjectListRequestListener extends RequestBase.OnRequestListener {
        void OnStockBasicProjectListFetched(InvestorBasicProjectListRequest request);
    }

    /**
     * reqUid is sent under the key "tzrid". The two ints are the page window, sent as "startindex"
     * and "pagecount".
     */
    public String reqUid;
    public int reqStartIndex;
    public int reqPageCount;
    
    /**
     * Set only by parseJsonObject; repTotal falls back to 0 when the response has no "total".
     */
    public int repTotal;
    public List<StockProjectBasicInfo> repProjectList;
    
    public InvestorBasicProjectListRequest(StockBasicProjectListRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/user/tzrproject";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tzrid", reqUid);
            jsonObject.put("startindex", reqStartIndex);
            jsonObject.put("pagecount", reqPageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Missing "total" gives 0 and a missing or non-array "list" gives an empty list, so this
        // always returns true.
        repTotal = rootNode.optInt("total");
        JSONArray array = rootNode.optJSONArray("list");
        repProjectList = generateStockProjectList(array);
        return true;
    }

    /**
     * Converts each array element with StockProjectBasicInfo.createFromJson. The result is a new
     * list, empty for a null array, never null.
     */
    private List<StockProjectBasicInfo> generateStockProjectList(JSONArray array) {
        List<StockProjectBasicInfo> retVal = new ArrayList<StockProjectBasicInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element that fails with JSONException is printed and left out; the remaining
            // elements keep their order.
            try {
                JSONObject o = array.getJSONObject(i);
                StockProjectBasicInfo stockProjectBasicInfo = StockProjectBasicInfo.createFromJson(o);
                retVal.add(stockProjectBasicInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        // Callback is skipped when there is no listener; the listener receives this request and
        // reads repTotal and repProjectList from it.
        StockBasicProjectListRequestListener listener = (StockBasicProjectListRequestListener) getRequestListener();
        if (listener != null) {
            listener.OnStockBasicProjectListFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        // Empty string: no built-in test response for this request.
        return "";
    }

}
