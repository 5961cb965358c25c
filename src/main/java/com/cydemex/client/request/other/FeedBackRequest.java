/*
 * Posts the user's feedback text to "/base/yijian" under the key "content" and reports the
 * response's "error" value to an OnFeedBackListener. reqFeedback must be set before the body is
 * built. The outcome arrives in repResult through parseJsonObject and handleResponse.
 */
package com.cydemex.client.request.other;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackRequest extends JsonRequest {

    public interface OnFeedBackListener extends RequestBase.OnRequestListener {
        void onFeedBack(FeedBackRequest request);
    }

    public String reqFeedback;

    public int repResult;

    public FeedBackRequest(OnFeedBackListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/base/yijian";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", reqFeedback);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building gives a null body rather than one without content.
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        boolean retVal = true;
        try {
            // repResult is taken from the "error" key. If it is missing or not an int, parsing
            // returns false and repResult is left unchanged.
            repResult = rootNode.getInt("error");
        } catch (JSONException e) {
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        // Callback is skipped when no listener is set.
        OnFeedBackListener listener = (OnFeedBackListener) getRequestListener();
        if (listener != null) {
            listener.onFeedBack(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        // No canned test response for this request.
        return "";
    }
}
