/*
 * Changes the payment password using the phone number and an SMS code. The new password is padded
 * at both ends with random text of one length n, and n is sent as "len_info" so the pads can be
 * stripped. The reply's integer "result" is stored for the ChangePaypassRequestListener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePaypassRequest extends JsonRequest
{
	public String reqPhone;
	public String reqPasswd;
	public String reqSmscode;
	public int repResult;
	private String reqRandomText;
	
	public ChangePaypassRequest(
			ChangePaypassRequestListener requestListener)
	{
		super(requestListener);
	}

	@Override
	protected String getRequestUrl()
	{
		return "/user/cpaypass";
	}

	/**
	 * Works like the generator in ChangePasswordRequest. A count of -1 picks a length from 1 to 9,
	 * and zero or other negatives give "". Each character is drawn from digits 1 to 9 and
	 * lower-case letters.
	 */
	protected String initRandomText(int count)
	{
		/*
		 * 加入生成随机字符串的函数
		 */
		StringBuffer sb = new StringBuffer();
		
		String allChat = "123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new Random();
		
		if (count == -1)
		{
			//1~9
			count = random.nextInt(9) + 1;
		}
		for(int i = 0 ;i < count; i++)
		{
			sb.append(allChat.charAt(random.nextInt(allChat.length())));
		}
		
		return sb.toString();
	}
	
	@Override
	protected JSONObject generateRequestBodyObject()
	{
		JSONObject jsonObject = new JSONObject();
		// Drawn before the try so that len_info and both pads share this length. For example, n =
		// 2 turns "pass" into something like "x7pass3b".
		reqRandomText = initRandomText(-1);
		try
		{
			jsonObject.put("phone", reqPhone);
			jsonObject.put("password", reqRandomText + reqPasswd + initRandomText(reqRandomText.length()));
			jsonObject.put("len_info", reqRandomText.length());
			jsonObject.put("smscode", reqSmscode);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jsonObject)
	{
		try
		{
			repResult = jsonObject.getInt("result");
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void handleResponse()
	{
		ChangePaypassRequestListener reqListener = (ChangePaypassRequestListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.onSmsPasswordChanged(this);
		}
	}
	
	public static interface ChangePaypassRequestListener extends RequestBase.OnRequestListener
	{
		public void onSmsPasswordChanged(ChangePaypassRequest request);
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
