/*
 * Deletes one of the user's projects. The body carries the project id, a type, the current time in
 * seconds, and a check string hashed from those three. The reply's numeric and text results are
 * stored for the DeleteMyProjListener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyProjRequest extends JsonRequest
{
	public int repResultNum;
	public String repResult;
	public String reqProjId;
	/**
	 * Defaults to 1 and feeds both the body and the hashed check string, so changing it changes
	 * "chestr" too.
	 */
	public int reqType = 1;
	private String reqChestr;
	private long reqTime;
	
	public DeleteMyProjRequest(DeleteMyProjListener listener)
	{
		super(listener);
	}

	@Override
	protected String getRequestUrl()
	{
		return "/user/delterm";
	}

	@Override
	protected JSONObject generateRequestBodyObject()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("pid", reqProjId);
			json.put("type", reqType);
			
			// Seconds, not milliseconds; the same value goes into "t" and into the hash, so the
			// two match.
			reqTime = System.currentTimeMillis() / 1000;
			json.put("t", reqTime);
			
			// check string: MD5 of "<projId>_<type>_<seconds>"
			String str = reqProjId + "_" + reqType + "_" + reqTime;
			reqChestr = MD5.getMD5Str(str);
			json.put("chestr", reqChestr);
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			json = null;
		}
		
		return json;
	}

	@Override
	protected boolean parseJsonObject(JSONObject json)
	{
		try
		{
			// Both keys are required, and "result" is read as a string here; a reply lacking
			// either one makes parsing return false.
			repResultNum = json.getInt("result_num");
			repResult = json.getString("result");
			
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
		DeleteMyProjListener reqListener = (DeleteMyProjListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.deleteMyProj(this);
		}
	}
	
	public static interface DeleteMyProjListener extends RequestBase.OnRequestListener
	{
		public void deleteMyProj(DeleteMyProjRequest request);
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
}
