/*
 * Lists the investors of one project from "/term/gtzinfo". reqProjId is sent as "projid". The
 * reply's "total" goes into repTotal, and each object in "list" becomes an InvesterInfo in
 * repProjectList. The listener then receives this request to read both.
 */
package com.cydemex.client.request.stock;

import android.util.Log;

import com.cydemex.client.bean.InvesterInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockInvesterListRequest extends JsonRequest {
    public interface StockInvesterListRequestListener extends RequestBase.OnRequestListener {
        public void OnStockInvesterListFetched(StockInvesterListRequest request);
    }

    public String reqProjId;

    /**
     * Read with optInt, so an absent "total" means 0, and it is never checked against the length
     * of repProjectList.
     */
    public int repTotal;
    public List<InvesterInfo> repProjectList;

    public StockInvesterListRequest(StockInvesterListRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/term/gtzinfo";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject retVal = new JSONObject();

        try {

            retVal.put("projid", reqProjId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        repTotal = rootNode.optInt("total");
        JSONArray listArray = rootNode.optJSONArray("list");
        repProjectList = generateStockProjectList(listArray);
        // Always true, so an empty or malformed reply still counts as parsed, with an empty list.
        return true;
    }

    private List<InvesterInfo> generateStockProjectList(JSONArray list) {

        List<InvesterInfo> retVal = new ArrayList<InvesterInfo>();
        // With a null array the list stays empty. A non-object element is skipped after its
        // exception is printed and logged, so a list of object, number, object yields two
        // investors.
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject o = list.getJSONObject(i);
                    InvesterInfo info = InvesterInfo.createFromJson(o);
                    retVal.add(info);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("glg", "JSONException");
                }
            }
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        StockInvesterListRequestListener listener = (StockInvesterListRequestListener) getRequestListener();
        if (listener != null) {
            listener.OnStockInvesterListFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }
}
