/*
 * Sends a project id and free-text content to the server as a JSON body and reads back a numeric
 * result code. Callers set reqProjId and reqContent before the body is built. handleResponse then
 * hands this whole object, with repResult filled, to the registered AddServiceRequestListener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceRequest extends JsonRequest
{
	public AddServiceRequest(
			AddServiceRequestListener requestListener)
	{
		super(requestListener);
	}

	public String reqProjId;
	public String reqContent;
	public int repResult;
	
	@Override
	protected String getRequestUrl()
	{
		return "/user/addservice";
	}

	@Override
	protected JSONObject generateRequestBodyObject()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("content", reqContent);
			jsonObject.put("projid", reqProjId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jsonObject)
	{
		// optInt yields 0 when "result" is absent or not numeric, so parsing always reports
		// success and a missing code reads as 0.
		repResult = jsonObject.optInt("result");
		
		return true;
	}
	
	@Override
	protected void handleResponse()
	{
		AddServiceRequestListener reqListener = (AddServiceRequestListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.onAddServiceFetched(this);
		}
	}
	
	public static interface AddServiceRequestListener extends RequestBase.OnRequestListener
	{
		public void onAddServiceFetched(AddServiceRequest request);
	}

	@Override
	protected String generateTestResponse()
	{
		return "";
	}
}
