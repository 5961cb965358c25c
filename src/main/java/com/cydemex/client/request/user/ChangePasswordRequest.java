/*
 * Submits an old and a new password, each wrapped in random padding, and reads back an integer
 * result code for the ChangePasswordRequestListener. One random length n from 1 to 9 is drawn per
 * body build. Every pad in the body has that length, and n is sent as "len_info".
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends JsonRequest
{
	public String reqOldPass;
	public String reqNewPass;
	public int repResult;
	/**
	 * Prefix used for the new password in the latest body build; its length is the n sent as
	 * len_info.
	 */
	private String reqRandomText;
	
	public ChangePasswordRequest(
			ChangePasswordRequestListener requestListener)
	{
		super(requestListener);
	}

	@Override
	protected String getRequestUrl()
	{
		return "/user/changepass";
	}

	@Override
	protected JSONObject generateRequestBodyObject()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			reqRandomText = initRandomText(-1);
			// Example: with n = 3, newpass could be "k4a" + "secret" + "9zq", and dropping
			// len_info = 3 characters from each end gives back "secret". The old password gets its
			// own fresh pads of the same length.
			jsonObject.put("newpass", reqRandomText + reqNewPass + initRandomText(reqRandomText.length()));
			jsonObject.put("oldpass", initRandomText(reqRandomText.length()) + reqOldPass + initRandomText(reqRandomText.length()));
			jsonObject.put("len_info", reqRandomText.length());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	protected String initRandomText(int count)
	{
		/*
		 * 加入生成随机字符串的函数
		 */
		StringBuffer sb = new StringBuffer();
		
		// Digits 1 to 9 and lower-case letters; 0 never appears.
		String allChat = "123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new Random();
		
		// -1 asks for a random length: nextInt(9) gives 0 to 8, and adding one gives 1 to 9. Zero
		// or any other negative count skips the loop and returns "".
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
		ChangePasswordRequestListener reqListener = (ChangePasswordRequestListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.onPasswordChanged(this);
		}
	}
	
	public static interface ChangePasswordRequestListener extends RequestBase.OnRequestListener
	{
		public void onPasswordChanged(ChangePasswordRequest request);
	}

	@Override
	protected String generateTestResponse()
	{
		return "";
	}
}
