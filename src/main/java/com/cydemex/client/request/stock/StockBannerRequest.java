/*
 * Fetches banner entries and an advertisement string from "/term/tpic". The request body carries
 * only a fixed "tid". Each object in the reply's "list" array becomes a BannerInfo built with
 * ConstantUtil.EBCF_CATALOG_ID, and "adstring" is stored as is. The listener then receives this
 * request and reads repBannerList and repAdString from it.
 */
package com.cydemex.client.request.stock;

import com.cydemex.client.bean.BannerInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.utils.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockBannerRequest extends JsonRequest {

    public interface StockBannerRequestListener extends RequestBase.OnRequestListener {
        public void OnStockBannerFetched(StockBannerRequest request);
    }

    public List<BannerInfo> repBannerList;
    public String repAdString;

    public StockBannerRequest(StockBannerRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/term/tpic";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject retVal = new JSONObject();

        try {
            // The tid is a constant, so every instance asks for the same banner set, and no caller
            // field affects the body.
            retVal.put("tid", 15);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        JSONArray listArray = rootNode.optJSONArray("list");
        repBannerList = generateBannerList(listArray);
        repAdString = rootNode.optString("adstring");
        return true;
    }

    /**
     * A null array gives an empty, non-null list, so listeners can iterate without a null check.
     * An element that is not an object throws JSONException and is skipped: a three-item list
     * whose second item is a string yields two banners.
     */
    private List<BannerInfo> generateBannerList(JSONArray list) {

        List<BannerInfo> retVal = new ArrayList<BannerInfo>();
        if (list == null) {
            return retVal;
        }

        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject o = list.getJSONObject(i);
                BannerInfo bInfo = BannerInfo.createFromJson(o, ConstantUtil.EBCF_CATALOG_ID);
                retVal.add(bInfo);

            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        StockBannerRequestListener listener = (StockBannerRequestListener) getRequestListener();
        if (listener != null) {
            listener.OnStockBannerFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }
}
