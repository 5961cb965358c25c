/*
 * Fetches the borrower account profile. It posts an empty body to a fixed relative path, turns the
 * response body into a UserAccountInfo held in repAccountInfo, and then hands itself to the
 * listener's onUserAccountFetched. JsonRequest supplies the transport, the header and the error
 * handling, and it calls parseJsonObject only for a response whose header code is 0.
 */
package com.cydemex.client.request.account;

import com.cydemex.client.bean.UserAccountInfo;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserAccountRequest extends JsonRequest {

	public GetUserAccountRequest(GetUserAccountRequestListener listener) {
		super(listener);
	}

	/**
	 * Null until parseJsonObject runs on a successful response; listeners read it inside
	 * onUserAccountFetched.
	 */
	public UserAccountInfo repAccountInfo;

	@Override
	protected String getRequestUrl() {

		// A relative path, so doRequest prefixes it with BaseUrl.BASE_URL. It ends with none of
		// the header-exempt suffixes, so the call carries the user id and token.
		return "/api/v1/credit/get_credit_project_borrow_user_info";
	}

	@Override
	protected JSONObject generateRequestBodyObject() 
	{		
		// The body is empty, but JsonRequest still sends it as an empty object beside the header.
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) 
	{
		// Receives only the body object, not the whole response. Returning true tells
		// parseResponse the body was accepted.
		this.repAccountInfo = UserAccountInfo.createFromJson(rootNode);					
		return true;
	}

	@Override
	protected void handleResponse() 
	{
		// The cast holds because the constructor only takes a GetUserAccountRequestListener. The
		// null check covers a listener removed through clearRuquestListener.
		GetUserAccountRequestListener listener = (GetUserAccountRequestListener)getRequestListener();
		if (null != listener) 
		{
			listener.onUserAccountFetched(this);
		}
	}
	
	@Override
	protected String generateTestResponse() {
		// Builds a sample reply in the shape parseResponse expects: a header with code 0 and msg,
		// and a body with borrower fields and an AuditList array of name and result pairs.
		JSONObject root = new JSONObject();
		String rspStr = "";
		try {
			JSONObject header = new JSONObject();
			header.put("msg","OK");
			header.put("code",0);
			root.put("header",header);
			JSONObject body = new JSONObject();
			root.put("body",body);
			body.put("borrower_id","user_001");
			body.put("borrower_name", "曹 ***");
			body.put("borrower_annual_earning", "30万元");
			body.put("house", "无房");
			body.put("education", "博士");
			body.put("jobtitle", "高级经理");
			body.put("housing_loans", "无房贷");
			body.put("car", "有车");
			body.put("marriage", "已婚");
			JSONArray jsonArray=new JSONArray();
			JSONObject obj=new JSONObject();
			obj.put("AuditName", "个人身份证");
			obj.put("AuditResult", "OK");
			jsonArray.put(obj);
			obj=new JSONObject();
			obj.put("AuditName", "工作证明（工作证、工作卡等）");
			obj.put("AuditResult", "OK");
			jsonArray.put(obj);
			obj=new JSONObject();
			obj.put("AuditName", "银行近期交易流水");
			obj.put("AuditResult", "OK");
			jsonArray.put(obj);
			obj=new JSONObject();
			obj.put("AuditName", "公司证明");
			obj.put("AuditResult", "OK");
			jsonArray.put(obj);
			obj=new JSONObject();
			obj.put("AuditName", "个人信用函");
			obj.put("AuditResult", "OK");
			jsonArray.put(obj);
			body.put("AuditList", jsonArray);
			rspStr = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rspStr;
	}




	public interface GetUserAccountRequestListener extends RequestBase.OnRequestListener{
		void onUserAccountFetched(GetUserAccountRequest request);
	}
}
