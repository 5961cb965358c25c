/*
 * Reads the same address list as GetAddressListRequest but keeps a single entry in repAddressInfo
 * for the DefaultAddressRequestListener.
 */
package com.cydemex.client.request.reward;

import com.cydemex.client.bean.AddressInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDefaultAddressRequest extends JsonRequest {
    // response fields
    public AddressInfo repAddressInfo;

    public GetDefaultAddressRequest(DefaultAddressRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/user/myaddress";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jBody = new JSONObject();
        return jBody;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootObj) {
        boolean retVal = false;
        try {
            JSONArray jAddressList = rootObj.getJSONArray("list");
            // Each entry overwrites repAddressInfo until one has isdefault equal to 1. The first
            // default wins, and if none is default the last entry stays; flags 0, 1, 1 pick the
            // second entry, and flags 0, 0 pick the second as the last.
            for (int i = 0; i < jAddressList.length(); i++) {
                repAddressInfo = AddressInfo.createFromJson(jAddressList.getJSONObject(i));
                if (repAddressInfo.isdefault == 1) {
                    break;
                }
            }
            // An empty list skips the loop and still returns true with repAddressInfo unchanged
            // (null on a fresh request), so listeners must check for null.
            retVal = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        DefaultAddressRequestListener listener = (DefaultAddressRequestListener) getRequestListener();
        if (listener != null) {
            listener.onDefaultAddressFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    public static interface DefaultAddressRequestListener extends RequestBase.OnRequestListener {
        void onDefaultAddressFetched(GetDefaultAddressRequest request);
    }
}
