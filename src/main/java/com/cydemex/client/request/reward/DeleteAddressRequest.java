/*
 * Asks the server to delete one address, sent as id from reqAddressId, and keeps the integer
 * result for the DeleteAddressRequestListener, which receives this request in handleResponse.
 */
package com.cydemex.client.request.reward;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAddressRequest extends JsonRequest {
    // request fields
    public String reqAddressId;

    // response fields
    public int repResult;

    public DeleteAddressRequest(DeleteAddressRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/user/deldz";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jBody = new JSONObject();
        try {
            // If put fails, the exception is printed and the body is still returned, without the
            // id.
            jBody.put("id", reqAddressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jBody;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootObj) {
        // A missing or non-numeric result reads as 0 and the method still returns true, so
        // repResult alone tells success from failure.
        repResult = rootObj.optInt("result");
        return true;
    }

    @Override
    protected void handleResponse() {
        DeleteAddressRequestListener listener = (DeleteAddressRequestListener) getRequestListener();
        if (listener != null) {
            listener.onDeleteAddressFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    public static interface DeleteAddressRequestListener extends RequestBase.OnRequestListener {
        void onDeleteAddressFetched(DeleteAddressRequest request);
    }
}
