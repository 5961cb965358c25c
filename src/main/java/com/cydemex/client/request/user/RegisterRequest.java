/*
 * Builds the JSON body for a user registration call to "/user/reg". It sends nickname, mobile, SMS
 * code and client details, and sends the password as an MD5 hex digest wrapped between two random
 * padding strings of equal length. parseJsonObject reads the result code, user ID and token from
 * the reply into the rep fields. handleResponse then hands the whole request to the
 * RegisterRequestListener so it can read those fields. generateRequestBodyObject overwrites
 * reqRandomText on every call, so each build uses fresh padding.
 */
package com.cydemex.client.request.user;

import com.sina.weibo.sdk.utils.MD5;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求类
 */
public class RegisterRequest extends JsonRequest {
	public String reqNickName;
	public String reqMobile;
	public String reqPassword;
	public String reqSmsCode;
	public String reqClientType;
	public String reqClientName;
	public String reqClientOS;
	public String reqClientSN;
	
	/**
	 * Prefix padding from the latest body build. It must be set before "len_info" and "password"
	 * are written, because both depend on its length.
	 */
	private String reqRandomText;
	
	public int repResult;
	public String repUserID;
	public String repToken;
	
	public RegisterRequest(RegisterRequestListener requestListener) {
		super(requestListener);
	}
	
	public interface RegisterRequestListener extends RequestBase.OnRequestListener {
		public void onRegister(RegisterRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/reg";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("nick_name", reqNickName);
			obj.put("mobile", reqMobile);
			reqRandomText = initRandomText(-1);
			obj.put("len_info", reqRandomText.length());
			// Example: prefix "k3a" (3 chars), then the 32-char MD5 hex digest, then a 3-char
			// suffix gives a 38-char value, and len_info 3 marks where the digest starts.
			obj.put("password", reqRandomText + MD5.hexdigest(reqPassword) + initRandomText(reqRandomText.length()));
			obj.put("smscode", reqSmsCode);
			obj.put("client_type", reqClientType);
			obj.put("client_name", reqClientName);
			obj.put("client_os", reqClientOS);
			obj.put("client_sn", reqClientSN);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed put makes the method return null instead of a partly filled body.
			obj = null;
		}
		return obj;
	}

	/**
	 * With -1 the length is picked as nextInt(9)+1, so 1 to 9 characters; any other value is used
	 * as is, and zero or negative yields "". Characters come from 35 symbols: digits 1-9 and
	 * lowercase letters.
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
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {	
			// getInt throws when "result" is missing or not numeric, so the method returns false.
			// userid and token use optString, so absent keys become "" rather than failing.
			repResult = rootNode.getInt("result");
			repUserID = rootNode.optString("userid");
			repToken = rootNode.optString("token");
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	protected void handleResponse() {
		RegisterRequestListener requestListener = (RegisterRequestListener) getRequestListener();
		if (requestListener != null) {
			requestListener.onRegister(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
