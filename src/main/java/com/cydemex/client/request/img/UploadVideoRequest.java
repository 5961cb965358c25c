/*
 * Sends a user id and a video value as a JSON body to a fixed API path and reads back a video id,
 * which handleResponse passes to UploadVideoRequestListener. generateTestResponse supplies a
 * canned reply of the same shape.
 */
package com.cydemex.client.request.img;

import com.cydemex.client.request.base.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoRequest extends JsonRequest {
    public static interface UploadVideoRequestListener extends OnRequestListener {
        public abstract void onUploadVideoFetched(UploadVideoRequest req);
    }

    public String reqUserId;
    public String reqVideo;

    public String repVideoId;

    public UploadVideoRequest(UploadVideoRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/img/UploadVideo";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // In org.json a null value removes the key, so an unset reqUserId or reqVideo is left
            // out of the body.
            jsonObject.put("userid", reqUserId);
            jsonObject.put("video", reqVideo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // A missing videoid gives an empty string, and parsing still reports success.
        repVideoId = rootNode.optString("videoid");

        return true;
    }

    @Override
    protected void handleResponse() {
        UploadVideoRequestListener listener = (UploadVideoRequestListener) getRequestListener();
        if (listener != null) {
            listener.onUploadVideoFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The canned reply has a header with code 0 and msg OK, next to a body that holds
            // videoid.
            JSONObject headObject = new JSONObject();
            headObject.put("msg", "OK");
            headObject.put("code", 0);
            jsonObject.put("header", headObject);

            JSONObject bodyObject = new JSONObject();
            jsonObject.put("body", bodyObject);

            bodyObject.put("videoid", "auebfj1232");

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return jsonObject.toString();
    }
}
