/*
 * Binds a mobile number, confirmed by an SMS code, to a login identity. The four req fields become
 * the body, and a successful parse stores the returned account id, token and result code for the
 * BindUserListener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUserRequest extends JsonRequest
{
	public String reqMobile;
	public String reqSmsCode;
	/**
	 * Sent under the key "loginstr".
	 */
	public String reqOpenId;
	public int reqLoginType;
	public String repToken;
	public String repUserID;
	public int repResult;
	
	public BindUserRequest(BindUserListener listener)
	{
		super(listener);
	}

	@Override
	protected String getRequestUrl()
	{
		return "/user/bind";
	}

	@Override
	protected JSONObject generateRequestBodyObject()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("mobile", reqMobile);
			jsonObject.put("smscode", reqSmsCode);
			jsonObject.put("logintype", reqLoginType);
			jsonObject.put("loginstr", reqOpenId);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Returns null instead of a half-filled object when any put fails.
			jsonObject = null;
		}
		
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject json)
	{
		try
		{
			// The three reads run in order and stop at the first missing or mistyped key. So when
			// this returns false, repUserID or repToken may already hold values from this
			// response.
			repUserID = json.getString("user_account");
			repToken = json.getString("token");
			repResult = json.getInt("result");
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
		BindUserListener reqListener = (BindUserListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.bindUser(this);
		}
	}
	
	@Override
	protected String generateTestResponse()
	{
		return null;
	}
	
	public static interface BindUserListener extends RequestBase.OnRequestListener
	{
		public void bindUser(BindUserRequest request);
	}
}
