/*
 * Locks an order for payment. The claim id and a payment password digest padded with random text
 * on both sides are sent to /claim/lockclaim, and the result code from the reply is stored in
 * repResult for the listener.
 */
package com.cydemex.client.request.pay;

import com.sina.weibo.sdk.utils.MD5;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁定订单请求
 * 
 */
public class LockClaimRequest extends JsonRequest {

	/**
	 * 订单ID
	 */
	public String reqClaimId;
	/**
	 * 支付密码
	 */
	public String reqPaypass;
	/**
	 * 接口返回结果
	 */
	public int repResult;
	/**
	 * Holds the prefix from the latest body build and is replaced each time the body is generated.
	 */
	private String reqRandomText;

	public LockClaimRequest(LockClaimRequestListener listener) {
		super(listener);
	}

	public interface LockClaimRequestListener extends RequestBase.OnRequestListener {
		void onLockClaim(LockClaimRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/claim/lockclaim";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("claim_id", reqClaimId);
			// The prefix is drawn first so its length fixes both the suffix length and len_info.
			// For example, a 7-character prefix gives a 7-character suffix and len_info 7.
			reqRandomText = initRandomText(-1);
			// 密码摘要前后各拼接等长的随机字符串，前缀长度通过 len_info 传递
			jsonObject.put("paypass", new StringBuilder(reqRandomText).append(MD5.hexdigest(reqPaypass))
					.append(initRandomText(reqRandomText.length())).toString());
			jsonObject.put("len_info", reqRandomText.length());
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * This generator matches the one in GetCashRequest. -1 means a random length from 1 to 9 via
	 * nextInt(9)+1; otherwise it returns exactly length characters from allChat, or an empty
	 * string for 0 or below.
	 */
	protected String initRandomText(int length) {
		StringBuffer randomText = new StringBuffer();
		String allChat = "123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new SecureRandom();
		if (length == -1) {
			length = random.nextInt(9) + 1;
		}
		for (int i = 0; i < length; i++) {
			randomText.append(allChat.charAt(random.nextInt(allChat.length())));
		}
		return randomText.toString();
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// optInt yields 0 for a missing result, so only a null rootNode makes this return
			// false.
			repResult = rootNode.optInt("result");

			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	protected void handleResponse() {
		LockClaimRequestListener listener = (LockClaimRequestListener) getRequestListener();
		if (listener != null) {
			listener.onLockClaim(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}


}
