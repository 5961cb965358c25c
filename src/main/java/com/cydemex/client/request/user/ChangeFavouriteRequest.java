/*
 * Changes a favourite mark on a project. reqProjId and reqOpt are posted as "projid" and "opt",
 * the numeric "result" is read back, and the listener receives this request to inspect repResult.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFavouriteRequest extends JsonRequest
{
	public String reqProjId;
	/**
	 * Passed through unchanged as "opt"; no range of values is checked here.
	 */
	public int reqOpt;
	public int repResult;
	
	public ChangeFavouriteRequest(ChangeFavouriteRequestListener requestListener)
	{
		super(requestListener);
	}

	@Override
	protected String getRequestUrl()
	{
		return "/user/addfav";
	}

	@Override
	protected JSONObject generateRequestBodyObject()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("projid", reqProjId);
			jsonObject.put("opt", reqOpt);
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
			// optInt does not throw on a missing key and yields 0. The broad catch returns false
			// only when something else fails, such as a null jsonObject.
			repResult = jsonObject.optInt("result");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	protected void handleResponse()
	{
		ChangeFavouriteRequestListener reqListener = (ChangeFavouriteRequestListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.onChangeFavourite(this);
		}
	}
	
	public static interface ChangeFavouriteRequestListener extends RequestBase.OnRequestListener
	{
		public void onChangeFavourite(ChangeFavouriteRequest request);
	}

	@Override
	protected String generateTestResponse()
	{
		return null;
	}
}
