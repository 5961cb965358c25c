/*
 * Builds a cash withdrawal request. The amount, the card id and a padded digest of the payment
 * password are sent to /claim/getcash, and the integer result from the reply is stored in
 * repResult for the listener.
 */
package com.cydemex.client.request.pay;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.utils.MD5;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现请求
 * 
 */
public class GetCashRequest extends JsonRequest {

	/**
	 * 金额
	 */
	public String reqMoney;
	/**
	 * 支付密码
	 */
	public String reqPasswd;
	/**
	 * 提现银行卡
	 */
	public String reqCardId;
	/**
	 * 接口返回结果
	 */
	public int repResult;
	
	private String reqRandomText;

	public GetCashRequest(GetCashRequestListener listener) {
		super(listener);
	}

	public interface GetCashRequestListener extends RequestBase.OnRequestListener {
		void onGetCashRequestChanged(GetCashRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/claim/getcash";
	}

	
	/**
	 * Returns a string of length characters, each drawn with SecureRandom from allChat. Passing -1
	 * picks a random length from 1 to 9; 0 or any other negative value gives an empty string.
	 */
	protected String initRandomText(int length) {
		StringBuffer randomText = new StringBuffer();  
		String allChat = "123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new SecureRandom();  
		if (length == -1) {
			// nextInt(9) gives 0 to 8, so adding 1 makes the length 1 to 9.
			length = random.nextInt(9) + 1;
		}
		for(int i=0;i<length;i++){    
		    randomText.append(allChat.charAt(random.nextInt(allChat.length())));    
		}
		return randomText.toString();
	}
	
	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		// The prefix is made first so that its length can be reused for the suffix and for
		// len_info. For example, a 4-character prefix gets a 4-character suffix and len_info 4.
		reqRandomText = initRandomText(-1);
		try {
			// The amount is sent under the key cardnum and the card id under cardid.
			jsonObject.put("cardnum", reqMoney);
			// 密码摘要前后各拼接等长的随机字符串，前缀长度通过 len_info 传递
			jsonObject.put("paypass", 
					new StringBuilder(reqRandomText)
					.append(MD5.getMD5Str(reqPasswd)).append(initRandomText(reqRandomText.length())).toString());
			jsonObject.put("len_info", reqRandomText.length());
			jsonObject.put("cardid", reqCardId);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// getInt throws when result is missing or not numeric, and parse then returns false.
			repResult = rootNode.getInt("result");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void handleResponse() {
		GetCashRequestListener listener = (GetCashRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetCashRequestChanged(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}


}
