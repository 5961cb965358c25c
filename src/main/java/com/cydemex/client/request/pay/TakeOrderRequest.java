/*
 * Places an order for a project: the caller fills the req fields, and the body sends them along
 * with chestr, an MD5 hash of a check string built from the same values. The reply fills repResult
 * and repOrderId. handleResponse then hands this request to the TakeOrderRequestListener given to
 * the constructor.
 */
package com.cydemex.client.request.pay;

import android.util.Log;

import com.sina.weibo.sdk.utils.MD5;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeOrderRequest extends JsonRequest {
    // request fields
    public String reqProjId;
    public int reqType;
    public int reqIslt;
    public long reqCtime;
    public String reqSid = "0";
    public int reqNum;
    public double reqAccount;
    public double reqPostacount;
    public String reqAddressId = "0";
    private String reqChestr; // MD5 of the concatenated request fields

    // response fields
    public int repResult;
    public String repOrderId;

    public TakeOrderRequest(TakeOrderRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/claim/cclaim";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jBody = new JSONObject();
        try {
            // The check string joins each key and value with '+' in the body's key order; projid
            // "7", type 1, islt 0, ctime 1000, sid "0", num 2, acount 9.5, postacount 0.0 and
            // addressid "0" give
            // projid+7+type+1+islt+0+ctime+1000+sid+0+num+2+acount+9.5+postacount+0.0+addressid+0.
            StringBuffer sb = new StringBuffer();
            sb.append("projid+").append(reqProjId);
            sb.append("+type+").append(reqType);
            sb.append("+islt+").append(reqIslt);
            sb.append("+ctime+").append(reqCtime);
            sb.append("+sid+").append(reqSid);
            sb.append("+num+").append(reqNum);
            sb.append("+acount+").append(reqAccount);
            sb.append("+postacount+").append(reqPostacount);
            sb.append("+addressid+").append(reqAddressId);
            Log.d("checkstr", sb.toString());

            // The hash is taken before the body is filled, so all req fields must be set before
            // this method runs, or chestr will not match the values sent.
            reqChestr = MD5.hexdigest(sb.toString());
            jBody.put("projid", reqProjId);
            jBody.put("type", reqType);
            jBody.put("islt", reqIslt);
            jBody.put("ctime", reqCtime);
            jBody.put("sid", reqSid);
            jBody.put("num", reqNum);
            // Both amounts are sent as strings, and String.valueOf(double) gives the same text
            // that StringBuffer appended above, such as 9.5, so sent and hashed values agree.
            jBody.put("acount", String.valueOf(reqAccount));
            jBody.put("postacount", String.valueOf(reqPostacount));
            jBody.put("addressid", reqAddressId);
            jBody.put("chestr", reqChestr);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException null is returned rather than a half-filled body.
            jBody = null;
        }
        return jBody;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootObj) {
        boolean retVal = false;
        try {
            repResult = rootObj.optInt("result");
            repOrderId = rootObj.optString("claim_id");
            retVal = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        TakeOrderRequestListener listener = (TakeOrderRequestListener) getRequestListener();
        if (listener != null) {
            listener.onTakeOrder(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    public static interface TakeOrderRequestListener extends RequestBase.OnRequestListener {
        void onTakeOrder(TakeOrderRequest request);
    }
}
