/*
 * Updates the user's header image. reqHeaderImg is sent as the single "img1" field, and the
 * integer "result" of the reply is stored in repResult before the ChangeHeaderImgListener is
 * called with this request.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeHeaderImgRequest extends JsonRequest
{
	public String reqHeaderImg;
	public int repResult;
	
	public ChangeHeaderImgRequest(ChangeHeaderImgListener requestListener)
	{
		super(requestListener);
	}

	@Override
	protected String getRequestUrl()
	{
		return "/user/uheader";
	}

	@Override
	protected JSONObject generateRequestBodyObject()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("img1", reqHeaderImg);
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
			// getInt throws when "result" is missing or not an integer. That makes the parse
			// report false and leaves repResult at its previous value (0 for a fresh request).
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
		ChangeHeaderImgListener reqListener = (ChangeHeaderImgListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.onChangeHeaderImg(this);
		}
	}
	
	public static interface ChangeHeaderImgListener extends RequestBase.OnRequestListener
	{
		public void onChangeHeaderImg(ChangeHeaderImgRequest request);
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
