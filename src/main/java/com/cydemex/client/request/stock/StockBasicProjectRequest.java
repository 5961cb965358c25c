/*
 * Fetches one project's basic information from "/term/ginfo" by project id. reqProjectId is sent
 * as "projid", the reply's "data" object becomes repBasicInfo, and the listener then receives this
 * request.
 */
package com.cydemex.client.request.stock;

import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class StockBasicProjectRequest extends JsonRequest {
    public interface StockBasicProjectRequestListener extends RequestBase.OnRequestListener {
        public void onStockBasicProjectFetched(StockBasicProjectRequest request);
    }

    public String reqProjectId;
    public StockProjectBasicInfo repBasicInfo;

    public StockBasicProjectRequest(StockBasicProjectRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/term/ginfo";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject retVal = new JSONObject();

        try {
            // If reqProjectId is still null, org.json's put removes the key, so the body is sent
            // without "projid".
            retVal.put("projid", reqProjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Starts false, so a missing or non-object "data", or a JSONException while reading it,
        // reports a failed parse. In that case repBasicInfo keeps its previous value, which is
        // null on a fresh request.
        boolean result = false;
        try {
            JSONObject data = rootNode.getJSONObject("data");
            repBasicInfo = StockProjectBasicInfo.createFromJson(data);
            result = true;

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return result;
    }

    @Override
    protected void handleResponse() {
        StockBasicProjectRequestListener listener = (StockBasicProjectRequestListener) getRequestListener();
        if (listener != null) {
            listener.onStockBasicProjectFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

}
