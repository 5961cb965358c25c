/*
 * Sends a new address (remark, name, phone and address text) and reads back only an integer
 * result, which handleResponse passes to the AddAddressRequestListener by handing it this request.
 */
package com.cydemex.client.request.reward;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressRequest extends JsonRequest {
    // request fields
    public String reqRemark;
    public String reqName;
    public String reqPhone;
    public String reqAddress;

    // response fields
    public int repResult;

    public AddAddressRequest(AddAddressRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/user/adddz";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jBody = new JSONObject();
        try {
            // A JSONException here is only printed, so the returned body may hold just the keys
            // put before the failure.
            jBody.put("remark", reqRemark);
            jBody.put("sjr", reqName);
            jBody.put("phone", reqPhone);
            jBody.put("address", reqAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jBody;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootObj) {
        // optInt gives 0 when result is missing or not numeric, and success is reported either
        // way, so callers must judge the outcome from repResult.
        repResult = rootObj.optInt("result");
        return true;
    }

    @Override
    protected void handleResponse() {
        AddAddressRequestListener listener = (AddAddressRequestListener) getRequestListener();
        if (listener != null) {
            listener.onAddAddressFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    public static interface AddAddressRequestListener extends RequestBase.OnRequestListener {
        void onAddAddressFetched(AddAddressRequest request);
    }
}
