/*
 * Loads comments for a project. reqCommentid, reqProjId and reqMax are sent as "cid", "projid" and
 * "max". Each object in the reply's "data" array becomes a CommentInfo in repProjectList before
 * the CommentsListRequestListener gets this request.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.bean.CommentInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsListRequest extends JsonRequest
{
	public String reqCommentid;
	public String reqProjId;
	/**
	 * Sent as "max" with no bounds check here, so zero or negative values go out as they are.
	 */
	public int reqMax;

	public List<CommentInfo> repProjectList;

	public CommentsListRequest(CommentsListRequestListener requestListener)
	{
		super(requestListener);
	}

	@Override
	protected String getRequestUrl()
	{
		return "/term/plinfo";
	}

	@Override
	protected JSONObject generateRequestBodyObject()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("cid", reqCommentid);
			jsonObject.put("projid", reqProjId);
			jsonObject.put("max", reqMax);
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
		// A missing or non-array "data" gives null here, which generateProjectList turns into an
		// empty list, so parsing always returns true.
		JSONArray jsonArray = jsonObject.optJSONArray("data");
		
		repProjectList = generateProjectList(jsonArray);
		
		return true;
	}
	
	private List<CommentInfo> generateProjectList(JSONArray jsonArray)
	{
		List<CommentInfo> retVal = new ArrayList<CommentInfo>();
		JSONObject jsonObject;
		// Bad entries are logged and dropped, so the list can be shorter than the array: [obj, 5,
		// obj] yields two comments in their original order.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++)
		{
			try
			{
				jsonObject = jsonArray.getJSONObject(i);
				CommentInfo commentInfo = CommentInfo.createFromJson(jsonObject);
				retVal.add(commentInfo);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return retVal;
	}
	
	@Override
	protected void handleResponse()
	{
		CommentsListRequestListener reqListener = (CommentsListRequestListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.onCommentsListFetched(this);
		}
	}
	
	public static interface CommentsListRequestListener extends RequestBase.OnRequestListener
	{
		public void onCommentsListFetched(CommentsListRequest request);
	}

	@Override
	protected String generateTestResponse()
	{
		return "";
	}
}
