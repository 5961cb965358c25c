/*
 * Posts a comment with its content, project id and comment id as "content", "projid" and "cid", to
 * the same path that CommentsListRequest uses. It then notifies the CommentsRequestListener with
 * this request. Parsing reports success for any reply and stores nothing from it.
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

public class CommentRequest extends JsonRequest
{
	public String reqContent;
	public String reqProjId;
	public String reqCommentId;
	public int repResult;

	public CommentRequest(CommentsRequestListener requestListener)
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
			jsonObject.put("content", reqContent);
			jsonObject.put("projid", reqProjId);
			jsonObject.put("cid", reqCommentId);
		}
		catch (JSONException e)
		{
			// A failed put leaves the object partly filled, but it is still returned.
			e.printStackTrace();
		}
		
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jsonObject)
	{
		jsonObject.optJSONArray("data");
		
		return true;
	}
	
	/**
	 * Converts each object in the array to a CommentInfo, keeping order and logging and skipping
	 * entries that are not objects. The array must not be null, since length() is called on it
	 * directly.
	 */
	private List<CommentInfo> generateProjectList(JSONArray jsonArray)
	{
		List<CommentInfo> retVal = new ArrayList<CommentInfo>();
		JSONObject jsonObject;
		for (int i = 0; i < jsonArray.length(); i++)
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
		CommentsRequestListener reqListener = (CommentsRequestListener) getRequestListener();
		if (reqListener != null)
		{
			reqListener.onCommentsFetched(this);
		}
	}
	
	public static interface CommentsRequestListener extends RequestBase.OnRequestListener
	{
		public void onCommentsFetched(CommentRequest request);
	}

	@Override
	protected String generateTestResponse()
	{
		return "";
	}
}
