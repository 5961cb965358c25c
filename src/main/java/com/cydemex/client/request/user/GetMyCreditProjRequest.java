/*
 * Fetches one page of the user's credit projects. reqStartIndex and reqPageCount are posted as
 * "startindex" and "pagecount", and each object in the reply's "list" array becomes a
 * CreditProjectInfo. The listener then reads repCreditProjectList from this request.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyCreditProjRequest extends JsonRequest
{
	public List<CreditProjectInfo> repCreditProjectList;
	public int repTotal;
	/**
	 * Both paging values are sent as given, with no range check here.
	 */
	public int reqStartIndex;
	public int reqPageCount;
	
	public GetMyCreditProjRequest(GetMyCreditProjRequestListener listener)
	{
		super(listener);
	}
	
	@Override
	protected String getRequestUrl() {
		return "/user/myzlist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() 
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("startindex", reqStartIndex);
			jsonObject.put("pagecount", reqPageCount);
		} catch (JSONException e)
		{
			// The object is still returned, partly filled, when a put fails.
			e.printStackTrace();
		}
		
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jsonObject) 
	{
		JSONArray list;
		try
		{
			// optJSONArray returns null for a missing "list", which yields an empty list. False
			// comes back only if an exception escapes, such as for a null jsonObject.
			list = jsonObject.optJSONArray("list");
			
			repCreditProjectList = generateCreditProjectList(list);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	private List<CreditProjectInfo> generateCreditProjectList(JSONArray list)
	{
		List<CreditProjectInfo> creditProjectList = new ArrayList<CreditProjectInfo>();
		JSONObject jsonObject = null;
		// Entries that fail getJSONObject are logged and skipped, so a page of 10 with one bad
		// entry gives 9 projects.
		for (int i = 0; list != null && i < list.length(); i++)
		{
			try 
			{
				jsonObject = list.getJSONObject(i);
				CreditProjectInfo creditProject = CreditProjectInfo.createFromJson(jsonObject);
				creditProjectList.add(creditProject);
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return creditProjectList;
	}

	@Override
	protected void handleResponse() 
	{
		GetMyCreditProjRequestListener reqListener = (GetMyCreditProjRequestListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.onGetMyCreditProj(this);
		}
	}
	
	public static interface GetMyCreditProjRequestListener extends RequestBase.OnRequestListener
	{
		public void onGetMyCreditProj(GetMyCreditProjRequest request);
	}

	@Override
	protected String generateTestResponse()
	{
		return null;
	}
}
