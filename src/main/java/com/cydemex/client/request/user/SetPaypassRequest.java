/*
 * Sends a phone number, an SMS code and a new payment password to "/user/setpaypass". The password
 * is placed between two random strings of the same length, and "len_info" gives that length.
 * parseJsonObject stores only the numeric result code, and handleResponse gives the request to a
 * SetPaypassRequestListener. reqRandomText is regenerated each time the body is built.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPaypassRequest extends JsonRequest {
	public String reqPhone;
	public String reqPasswd;
	public String reqSmscode;
	public int repResult;
	private String reqRandomText;
	
	public SetPaypassRequest(SetPaypassRequestListener requestListener) {
		super(requestListener);
	}
	
	public interface SetPaypassRequestListener extends RequestBase.OnRequestListener {
		public void onSetPaypass(SetPaypassRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/setpaypass";
	}
	
	/**
	 * Same generator as in RegisterRequest: -1 picks a length of 1 to 9, other values are used
	 * directly, and characters come from digits 1-9 and lowercase letters.
	 */
	protected String initRandomText(int length) {//生成随机加密文
		StringBuffer strs = new StringBuffer();
		String allChar = "123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new Random();
		if (length == -1) {
			length = random.nextInt(9) + 1;
		}
		for (int i = 0; i < length; i++) {
			strs.append(allChar.charAt(random.nextInt(allChar.length())));
		}
		return strs.toString();
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject obj = new JSONObject();
		// Generated before the try block because both the suffix length and "len_info" depend on
		// it.
		reqRandomText = initRandomText(-1);
		try {
			obj.put("phone", reqPhone);
			// reqPasswd goes in unchanged between the paddings. For example, prefix "x7" with
			// reqPasswd "123456" and a 2-char suffix gives a 10-char value with len_info 2.
			obj.put("password", reqRandomText + reqPasswd + initRandomText(reqRandomText.length()));
			obj.put("len_info", reqRandomText.length());
			obj.put("smscode", reqSmscode);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {	
			// A missing or non-numeric "result" makes getInt throw, and parsing returns false.
			repResult = rootNode.getInt("result");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	protected void handleResponse() {
		SetPaypassRequestListener requestListener = (SetPaypassRequestListener) getRequestListener();
		if (requestListener != null) {
			requestListener.onSetPaypass(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
