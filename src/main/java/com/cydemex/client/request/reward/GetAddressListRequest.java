/*
 * Fetches a list of addresses. The body is empty, parseJsonObject turns each element of the
 * reply's list array into an AddressInfo in server order, and handleResponse passes this request
 * to the AddressListRequestListener.
 */
package com.cydemex.client.request.reward;

import com.cydemex.client.bean.AddressInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressListRequest extends JsonRequest {
    // request fields
    public String reqUserId;

    // response fields
    public List<AddressInfo> repAddressInfoList;

    public GetAddressListRequest(AddressListRequestListener listener) {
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
            // getJSONArray throws when list is missing or not an array; the catch then returns
            // false and repAddressInfoList keeps its previous value, null on a fresh request.
            JSONArray jAddressList = rootObj.getJSONArray("list");
            repAddressInfoList = new ArrayList<>();
            for (int i = 0; i < jAddressList.length(); i++) {
                // An element that is not an object throws mid-loop, which leaves the new list
                // partly filled while the method returns false.
                repAddressInfoList.add(AddressInfo.createFromJson(jAddressList.getJSONObject(i)));
            }
            retVal = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        AddressListRequestListener listener = (AddressListRequestListener) getRequestListener();
        if (listener != null) {
            listener.onAddressListFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    public static interface AddressListRequestListener extends RequestBase.OnRequestListener {
        void onAddressListFetched(GetAddressListRequest request);
    }
}
