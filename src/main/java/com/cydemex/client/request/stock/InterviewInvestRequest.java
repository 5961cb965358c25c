/*
 * Sends a name, phone number and project id to "/user/yttzr" and reports the reply's numeric
 * "result" to a listener. Callers fill the req fields before the request goes out, because
 * generateRequestBodyObject reads them. After parsing, repResult holds the reply, and
 * handleResponse hands the whole request object to onInterviewInvested.
 */
package com.cydemex.client.request.stock;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewInvestRequest extends JsonRequest {
    public interface InterviewInvestRequestListener extends RequestBase.OnRequestListener {
        public void onInterviewInvested(InterviewInvestRequest request);
    }

    public String reqName;
    public String reqPhone;
    public String reqProjId;

    public int repResult;

    public InterviewInvestRequest(InterviewInvestRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/user/yttzr";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject retVal = new JSONObject();

        try {
            retVal.put("xm", reqName);
            retVal.put("phone", reqPhone);
            retVal.put("projid", reqProjId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {

        // optInt is used, so a missing or non-numeric "result" leaves 0 instead of failing the
        // parse; the method always reports success.
        repResult = rootNode.optInt("result");
        return true;
    }

    @Override
    protected void handleResponse() {
        InterviewInvestRequestListener listener = (InterviewInvestRequestListener) getRequestListener();
        if (listener != null) {
            listener.onInterviewInvested(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }
}
