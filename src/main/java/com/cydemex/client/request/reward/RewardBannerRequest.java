/*
 * Fetches banner entries and an ad string. The body sends a fixed tid of 17, parseJsonObject
 * builds repBannerList from the reply's list array and copies adstring, and handleResponse passes
 * this request to the RewardBannerRequestListener. generateTestResponse builds a canned reply only
 * when its local flag is on.
 */
package com.cydemex.client.request.reward;

import com.cydemex.client.bean.BannerInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.utils.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardBannerRequest extends JsonRequest {
    // response fields
    public List<BannerInfo> repBannerList;
    public String repAdString;

    public RewardBannerRequest(RewardBannerRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/term/tpic";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jBody = new JSONObject();
        try {
            // tid is a literal, not a field, so every instance sends the same value.
            jBody.put("tid", 17);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jBody;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootObj) {
        // optJSONArray yields null when list is absent; generateBannerList turns that into an
        // empty list, so a parsed reply always leaves repBannerList non-null and returns true.
        JSONArray bannerlist = rootObj.optJSONArray("list");
        repBannerList = generateBannerList(bannerlist);
        repAdString = rootObj.optString("adstring");
        return true;
    }

    private List<BannerInfo> generateBannerList(JSONArray bannerList) {
        List<BannerInfo> retVal = new ArrayList<BannerInfo>();
        // The null check sits in the loop condition, so a null array ends the loop at once. An
        // element that is not an object is printed and skipped, so three entries with one bad give
        // two banners, each tagged with ConstantUtil.RECF_CATALOG_ID.
        for (int i = 0; bannerList != null && i < bannerList.length(); i++) {
            try {
                JSONObject o = bannerList.getJSONObject(i);
                BannerInfo bInfo = BannerInfo.createFromJson(o, ConstantUtil.RECF_CATALOG_ID);
                retVal.add(bInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        RewardBannerRequestListener listener = (RewardBannerRequestListener) getRequestListener();
        if (listener != null) {
            listener.onRewardBannerFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        // With the flag false the block is skipped and strResult is returned as first set. With it
        // true, a header with msg and code plus a body with adstring and two sample banners
        // (imageurl, prjid, prjtype) are serialized.
        boolean usePrefectData = false;
        String strResult = "";
        if (usePrefectData) {
            JSONObject jResult = new JSONObject();
            try {
                JSONObject jHeader = new JSONObject();
                jHeader.put("msg", "OK");
                jHeader.put("code", 0);
                jResult.put("header", jHeader);

                JSONObject jBody = new JSONObject();
                jResult.put("body", jBody);
                jBody.put("adstring", "这里是测试广告，请付费啊!");
                JSONArray jBannerList = new JSONArray();
                JSONObject b1 = new JSONObject();
                b1.put("imageurl", "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/bd_logo1_31bdc765.png");
                b1.put("prjid", "100");
                b1.put("prjtype", 0);
                jBannerList.put(b1);

                JSONObject b2 = new JSONObject();
                b2.put("imageurl", "http://d.hiphotos.baidu.com/image/pic/item/562c11dfa9ec8a13d0f91696f403918fa1ecc0e1.jpg");
                b2.put("prjid", "101");
                b2.put("prjtype", 0);
                jBannerList.put(b2);
                jBody.put("bannerlist", jBannerList);

                strResult = jResult.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strResult;
    }

    public static interface RewardBannerRequestListener extends RequestBase.OnRequestListener {
        void onRewardBannerFetched(RewardBannerRequest request);
    }
}
