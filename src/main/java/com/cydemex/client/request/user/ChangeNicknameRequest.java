/*
 * Changes the user's nickname. reqNickName is posted as "nick", the reply's integer "result" lands
 * in repResult, and handleResponse passes this request to the ChangeNicknameListener when one is
 * set.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNicknameRequest extends JsonRequest
{
	public String reqNickName;
	public int repResult;
	
	public ChangeNicknameRequest(ChangeNicknameListener requestListener)
	{
		super(requestListener);
	}

	@Override
	protected String getRequestUrl()
	{
		return "/user/changenick";
	}

	@Override
	protected JSONObject generateRequestBodyObject()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("nick", reqNickName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Null is returned when the put fails, instead of an empty object.
			jsonObject = null;
		}
		
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jsonObject)
	{
		try
		{
			// Unlike optInt, getInt rejects a missing or non-integer "result", so a malformed
			// reply yields false and repResult keeps its old value.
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
		ChangeNicknameListener reqListener = (ChangeNicknameListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.onChangeNickname(this);
		}
	}
	
	public static interface ChangeNicknameListener extends RequestBase.OnRequestListener
	{
		public void onChangeNickname(ChangeNicknameRequest request);
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
