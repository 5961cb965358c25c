/*
 * Updates a stored address: reqAddressId goes out as id beside the same name, phone, address and
 * remark keys that AddAddressRequest uses, and the integer result reaches the
 * ModifyAddressRequestListener through this request.
 */
package com.cydemex.client.request.reward;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAddressRequest extends JsonRequest {
    // request fields
    public String reqAddressId;
    public String reqRemark;
    public String reqName;
    public String reqPhone;
    public String reqAddress;

    // response fields
    public int repResult;

    public ModifyAddressRequest(ModifyAddressRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/user/updz";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jBody = new JSONObject();
        try {
            // The id ties the edit to an existing address; the other keys follow
            // AddAddressRequest's naming, with reqName sent under sjr.
            jBody.put("id", reqAddressId);
            jBody.put("sjr", reqName);
            jBody.put("phone", reqPhone);
            jBody.put("address", reqAddress);
            jBody.put("remark", reqRemark);
        } catch (JSONException e) {
            // Failure is only printed; the keys put before it stay in the returned body.
            e.printStackTrace();
        }
        return jBody;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootObj) {
        // Any reply counts as parsed; a missing result reads as 0.
        repResult = rootObj.optInt("result");
        return true;
    }

    @Override
    protected void handleResponse() {
        ModifyAddressRequestListener listener = (ModifyAddressRequestListener) getRequestListener();
        if (listener != null) {
            listener.onModifyAddressFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    public static interface ModifyAddressRequestListener extends RequestBase.OnRequestListener {
        void onModifyAddressFetched(ModifyAddressRequest request);
    }
}
