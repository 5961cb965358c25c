/*
 * Asks "/base/version" for upgrade information with an empty JSON body and notifies an
 * OnUpgradeListener. parseJsonObject reads nothing from the response, so the listener gets the
 * request with the rep fields as they were before the call: 0 and null unless set elsewhere.
 */
package com.cydemex.client.request.other;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONObject;

public class GetUpgradeRequest extends JsonRequest {

    public interface OnUpgradeListener extends RequestBase.OnRequestListener {
        void onUpgrade(GetUpgradeRequest request);
    }

    /**
     * Version code, version name, download URL and explanation text; parseJsonObject here does not
     * fill them.
     */
    public int repAppVersionCode;
    public String repAppVersionName;
    public String repUpdateUrl;
    public String repExplain;

    public GetUpgradeRequest(OnUpgradeListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/base/version";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        // The request carries no parameters, only an empty object.
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Always reports success without reading the response.
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener receives this request and reads the rep fields from it; nothing is called
        // without a listener.
        OnUpgradeListener listener = (OnUpgradeListener) getRequestListener();
        if (listener != null) {
            listener.onUpgrade(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }
}
