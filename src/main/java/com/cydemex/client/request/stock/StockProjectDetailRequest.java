/*
 * Fetches one project's detail record from "/term/syinfo". reqProjectId is sent as "projid", and
 * the reply's "data" object is turned into a StockProjectDetailInfo held in repDetailInfo.
 * handleResponse then passes this request to the listener.
 */
package com.cydemex.client.request.stock;

import com.cydemex.client.bean.StockProjectDetailInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class StockProjectDetailRequest extends JsonRequest {
    public interface StockProjectDetailRequestListener extends RequestBase.OnRequestListener {
        public void OnStockProjectDetailFetched(StockProjectDetailRequest request);
    }

    public String reqProjectId;
    public StockProjectDetailInfo repDetailInfo;

    public StockProjectDetailRequest(StockProjectDetailRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/term/syinfo";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject retVal = new JSONObject();

        try {
            // A null reqProjectId makes org.json's put remove the key instead of storing it, so
            // the body goes out without "projid".
            retVal.put("projid", reqProjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Stays false when "data" is missing or not an object, or when building the detail throws
        // JSONException. It becomes true only after repDetailInfo has been assigned.
        boolean result = false;
        try {
            JSONObject data = rootNode.getJSONObject("data");
            repDetailInfo = StockProjectDetailInfo.createFromJson(data);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void handleResponse() {
        StockProjectDetailRequestListener listener = (StockProjectDetailRequestListener) getRequestListener();
        if (listener != null) {
            listener.OnStockProjectDetailFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }
}
