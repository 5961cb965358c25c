/*
 * Sends a batch of ReportData entries, tagged with device id, client name and client OS, to
 * "/base/version". generateRequestBodyObject turns each entry into an object with page, action,
 * detail and time, in list order. parseJsonObject reads nothing, so repResult keeps its default.
 * generateTestResponse supplies a canned success envelope.
 */
package com.cydemex.client.request.other;

import com.cydemex.client.bean.ReportData;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求地址：/base/version 　　Json 请求主体：
 * 
 * { "deviceid": ..., "client_name": ..., "client_os": ...,
 * "data": [ { "page": ..., "action": ..., "detail": ..., "time": ... }, ... ] }
 */
public class DataReportRequest extends JsonRequest {

    public interface DataReportListener extends RequestBase.OnRequestListener {
        void onDataReported(DataReportRequest request);
    }

    public String reqDeviceId;
    public String reqClientName;
    public String reqClientOS;
    /**
     * Must be non-null before the body is built, since the loop calls size() on it; an empty list
     * sends an empty "data" array.
     */
    public List<ReportData> reqDataList;

    public int repResult;

    public DataReportRequest(DataReportListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/base/version";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceid", reqDeviceId);
            jsonObject.put("client_name", reqClientName);
            jsonObject.put("client_os", reqClientOS);
            JSONArray array = new JSONArray();
            // The array is attached before it is filled; org.json stores the array itself, not a
            // copy, so elements added later still appear in the body.
            jsonObject.put("data", array);
            for (int i = 0; i < reqDataList.size(); i++) {
                ReportData reportData = reqDataList.get(i);
                JSONObject inJson = new JSONObject();
                inJson.put("page", reportData.page);
                inJson.put("action", reportData.action);
                inJson.put("detail", reportData.detail);
                // operationTime is sent under the key "time".
                inJson.put("time", reportData.operationTime);
                array.put(inJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure drops the whole body to null, not just the bad entry.
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // The response body is ignored and parsing always succeeds.
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener is only told that the report finished; no response data comes with it.
        DataReportListener listener = (DataReportListener) getRequestListener();
        if (listener != null) {
            listener.onDataReported(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        // Builds {"header":{"msg":"OK","code":0},"body":{}}; if building fails, the empty string
        // is returned instead.
        String retVal = "";
        try {
            JSONObject obj = new JSONObject();
            JSONObject header = new JSONObject();
            header.put("msg", "OK");
            header.put("code", 0);
            obj.put("header", header);
            JSONObject body = new JSONObject();
            obj.put("body", body);
            retVal = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return retVal;
    }
}
