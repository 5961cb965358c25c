/*
 * Requests one page of project summaries from "/term/glist" and returns them with the server's
 * total count. Callers set the paging, the three filter values and the sort fields before sending.
 * generateRequestBodyObject copies them into the JSON body, and parseJsonObject fills repTotal and
 * repProjectList from "total" and "list". handleResponse then hands the request to the listener.
 * generateTestResponse can build a canned reply in the same header/body shape, but while its flag
 * is false it returns an empty string.
 */
package com.cydemex.client.request.stock;

import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockBasicProjectListRequest extends JsonRequest {
    public interface StockBasicProjectListRequestListener extends RequestBase.OnRequestListener {
        public void OnStockBasicProjectListFetched(StockBasicProjectListRequest request);
    }

    // Paging
    public int reqStartIndex;
    /**
     * Sent unchanged as "pagecount". No range check is done here, so a zero or negative value
     * reaches the server as is.
     */
    public int reqPageCount;

    /**
     * reqS1, reqS2 and reqS3 go into the body under the keys s1, s2 and s3 without conversion.
     */
    public int reqS1;
    public int reqS2;
    public String reqS3;

    // Sorting rules
    public int reqSortType;
    public String reqOrder;

    /**
     * Taken from "total" and not from the list size, so it can exceed repProjectList.size() when
     * the server pages results or bad entries are skipped; a missing value reads as 0.
     */
    public int repTotal;
    public List<StockProjectBasicInfo> repProjectList;

    public StockBasicProjectListRequest(StockBasicProjectListRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/term/glist";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject retVal = new JSONObject();

        try {
            retVal.put("startindex", reqStartIndex);
            retVal.put("pagecount", reqPageCount);

            retVal.put("s1", reqS1);
            retVal.put("s2", reqS2);
            retVal.put("s3", reqS3);

            // The key names cross the field names: reqSortType is sent as "order" and reqOrder as
            // "orderd", so keep this pairing when editing.
            retVal.put("order", reqSortType);
            retVal.put("orderd", reqOrder);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Always returns true, so a reply lacking "total" or "list" still counts as parsed and
        // gives 0 and an empty list.
        repTotal = rootNode.optInt("total");
        JSONArray listArray = rootNode.optJSONArray("list");
        repProjectList = generateStockProjectList(listArray);
        return true;
    }

    private List<StockProjectBasicInfo> generateStockProjectList(JSONArray list) {

        List<StockProjectBasicInfo> retVal = new ArrayList<StockProjectBasicInfo>();

        // The null check sits in the loop condition, so a null array skips the loop and yields an
        // empty list. Each element that is not an object is skipped after its exception is
        // printed.
        for (int i = 0; list != null && i < list.length(); i++) {
            try {
                JSONObject o = list.getJSONObject(i);
                StockProjectBasicInfo info = StockProjectBasicInfo.createFromJson(o);
                retVal.add(info);

            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        // The constructor accepts only a StockBasicProjectListRequestListener, and this cast
        // relies on that. With a null listener, the parsed result is not delivered.
        StockBasicProjectListRequestListener listener = (StockBasicProjectListRequestListener) getRequestListener();
        if (listener != null) {
            listener.OnStockBasicProjectListFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        // Set to true to return the sample data below
        boolean test = false;
        if (!test) {
            return "";
        }
        // The sample mirrors the expected reply shape: a header with msg "OK" and code 0, and a
        // body with total 2 and a list of two project objects using the sprj_* keys.
        JSONObject json = new JSONObject();
        try {

            JSONObject header = new JSONObject();
            header.put("msg", "OK");
            header.put("code", 0);
            json.put("header", header);

            JSONObject body = new JSONObject();
            json.put("body", body);

            body.put("total", 2);
            JSONArray array = new JSONArray();

            JSONObject banner = new JSONObject();
            banner.put("sprj_id", "sprj_id_001");
            banner.put("sprj_name", "Sample Project A");
            banner.put("sprj_type", "软件、网络及计算机服务");
            banner.put("sprj_create_time", "2012-10-22");
            banner.put("sprj_status", "项目推广");
            banner.put("sprj_company_name", "Sample Company A");
            banner.put("sprj_company_addr", "Sample Road 1");
            banner.put(
                    "sprj_indtoduction",
                    "Sample project introduction.");
            banner.put("sprj_image1", "http://www.crowdfund.example/profile/term/56_1415784066.jpg");
            banner.put("sprj_image2", "");
            banner.put("sprj_image3", "");
            banner.put("sprj_video", "http://www.crowdfund.example/images/Flvplayer.swf");
            banner.put("sprj_financing", 10000000);
            banner.put("sprj_transfer_shares", "0.1");
            banner.put("sprj_pay_way", "每半年一次，每次50%");
            banner.put("sprj_open_day", "180");
            banner.put("sprj_left_time", "40");

            array.put(banner);

            JSONObject banner1 = new JSONObject();
            banner1.put("sprj_id", "sprj_id_002");
            banner1.put("sprj_name", "Sample Project B");
            banner1.put("sprj_type", "旅游、休闲娱乐");
            banner1.put("sprj_create_time", "2010-09-27");
            banner1.put("sprj_status", "项目推广");
            banner1.put("sprj_company_name", "Sample Company B");
            banner1.put("sprj_company_addr", "Sample Road 2");
            banner1.put(
                    "sprj_indtoduction",
                    "1.产品定位成一款卡通人物赛车游戏，除了具备赛车游戏应该具备的仿真驾驶感觉、极速感觉及赛道技术考核外，产品的主要特色是考验玩家飘移技术。\r\n2.产品同时发布于移动平台和商用游戏机平台，移动平台以iOS和Android为主，并通过和商用游戏机厂商合作推出具备真实方向盘、油门踏板并具备仿真外形的商用游戏机产品。\r\n3.产品选用极具特色的地图地理面貌，并在整个赛道路线上设置体现飞跃视觉刺激的特殊地形、建筑、景物等，同时设置可体现驾驶刺激的车体碰撞。\r\n4.产品在对战中引入道具系统，激发玩家更高的对抗欲望，以提高玩家对个人水平、车辆性能、道具的渴求度，增加玩家的持续性消费程度。\r\n5.产品具备网游财富积累特性。玩家通过游戏可积累积分、经验及奖金（游戏币），并允许玩家多种网络平台充值购买游戏币，减少积累过程，让玩家有更高的游戏体验。 ");
            banner1.put("sprj_image1", "http://www.crowdfund.example/profile/term/112_1414371788.jpg");
            banner1.put("sprj_image2", "");
            banner1.put("sprj_image3", "");
            banner1.put("sprj_video", "http://www.crowdfund.example/images/Flvplayer.swf");
            banner1.put("sprj_financing", 5000000);
            banner1.put("sprj_transfer_shares", "0.4");
            banner1.put("sprj_pay_way", "每半年一次，每次50%");
            banner1.put("sprj_open_day", "180");
            banner1.put("sprj_left_time", "179");

            array.put(banner1);

            body.put("list", array);

            return json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only if building the sample throws, so the caller gets the same empty string as
        // when the flag is off.
        return "";
    }

}
