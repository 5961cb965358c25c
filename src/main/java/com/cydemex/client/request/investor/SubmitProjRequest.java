/*
 * Submits a project id together with an investor id to "/user/tzrxmtj" and reports the server's
 * integer "result" to a SubmitProjListener. The caller sets reqProjId and reqInvestorId before the
 * body is built. parseJsonObject stores "result" in repResult, and handleResponse passes the
 * request to the listener to read it.
 */
package com.cydemex.client.request.investor;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitProjRequest extends JsonRequest {

    public interface SubmitProjListener extends RequestBase.OnRequestListener {
        void onSubmitProj(SubmitProjRequest request);
    }

    /**
     * repResult holds the response's "result" value; the two req ids go out as "tzrid" and
     * "projid".
     */
    public int repResult;
    public String reqInvestorId;
    public String reqProjId;

    public SubmitProjRequest(SubmitProjListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/user/tzrxmtj";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("projid", reqProjId);
            jsonObject.put("tzrid", reqInvestorId);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the body gives a null body instead of a partial one.
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        boolean retVal = true;
        try {
            // getInt throws when "result" is missing or not numeric, so parsing then returns false
            // and repResult keeps its previous value.
            repResult = rootNode.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        // Nothing is called when no listener is registered.
        SubmitProjListener listener = (SubmitProjListener) this.getRequestListener();
        if (listener != null) {
            listener.onSubmitProj(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }
}
