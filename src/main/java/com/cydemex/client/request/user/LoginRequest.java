/*
 * Builds the login body for "/user/login" for either a name-and-password login or an openid login,
 * chosen by reqLoginType. For a normal login the MD5 of the password is sent between two random
 * strings of equal length. The other login types send empty credentials and the openid.
 * parseJsonObject reads the account, token and an integer result, and handleResponse then passes
 * this object to the listener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.utils.MD5;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends JsonRequest {

	/**
	 * These values are sent as "logintype". Only LOGIN_TYPE_NORMAL takes the password branch, and
	 * every other value is treated as an openid login.
	 */
	public static final int LOGIN_TYPE_NORMAL = 0;
	public static final int LOGIN_TYPE_WX = 1;
	public static final int LOGIN_TYPE_WB = 2;
	public static final int LOGIN_TYPE_QQ = 3;

	public interface OnLoginListener extends RequestBase.OnRequestListener {
		public void onLogin(LoginRequest req);
	}

	public LoginRequest(OnLoginListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/user/login";
	}

	// 生成随机字符串，len 为 -1 时长度随机取 1 到 9
	protected String initRandomText(int len) {
		StringBuffer sb = new StringBuffer();
		String allChat = "123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new Random();
		if (len == -1) {
			// nextInt(9) gives 0 to 8, so adding 1 makes the length 1 to 9. Characters are drawn
			// from a 35-character alphabet.
			len = random.nextInt(9) + 1;
		}
		for (int i = 0; i < len; i++) {
			sb.append(allChat.charAt(random.nextInt(allChat.length())));
		}
		return sb.toString();
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		// A new prefix is generated on every call, so each login body pads the password
		// differently.
		reqRandomText = initRandomText(-1);
		try {
			if (reqLoginType == LOGIN_TYPE_NORMAL) {
				jsonObject.put("user_name", reqLoginName);
				// 密码 MD5 前后各填充等长随机串，前缀长度由 len_info 告知
				jsonObject.put("password",
						reqRandomText + MD5.getMD5Str(reqPassword)
								+ initRandomText(reqRandomText.length()));
				// Example: if the prefix is "k3q", the password field is "k3q", then the MD5
				// string, then three more random characters, and len_info is 3.
				jsonObject.put("len_info", reqRandomText.length());
				jsonObject.put("openid", "");
			} else {
				// Non-normal logins send empty credentials and a len_info of 0.
				jsonObject.put("user_name", "");
				jsonObject.put("password", "");
				jsonObject.put("len_info", 0);
				jsonObject.put("openid", reqOpenId);
			}
			jsonObject.put("client_type", reqClientType);
			jsonObject.put("client_name", reqClientName);
			jsonObject.put("client_os", reqClientOS);
			jsonObject.put("client_sn", reqClientSN);
			jsonObject.put("logintype", reqLoginType);
			// reqOpenId is sent as "loginstr" in both branches, and also as "openid" in the
			// non-normal branch.
			jsonObject.put("loginstr", reqOpenId);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		boolean ret = true;
		try {
			repUserID = rootNode.optString("user_account");
			repToken = rootNode.optString("token");
			// getInt throws when "result" is missing, which makes the parse fail. The two
			// optString calls above yield empty strings when their keys are absent.
			repResult = rootNode.getInt("result");
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/********************************** 以下为请求所需数据 ************************************/

	// 请求相关数据定义

	public String reqLoginName;
	public String reqPassword;
	public String reqOpenId;
	public int reqLoginType;
	/**
	 * This is regenerated in generateRequestBodyObject and exists only to give the prefix and the
	 * suffix the same length.
	 */
	private String reqRandomText;

	public String reqClientType;
	public String reqClientName;
	public String reqClientOS;
	public String reqClientSN;

	public String repUserID;
	public String repToken;
	public int repResult;

	@Override
	protected void handleResponse() {
		OnLoginListener listener = (OnLoginListener) getRequestListener();
		if (listener != null) {
			listener.onLogin(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
