/*
 * Base for requests that exchange a JSON envelope over HTTP. doRequest, run on a worker thread by
 * RequestManager, resolves the URL, wraps the user header and the subclass body into one object
 * with header and body keys, and posts it. On HTTP 200 it passes the text to parseResponse, which
 * checks the header code and gives the body to the subclass's parseJsonObject. A failure leaves a
 * code in errorCode and a message in errorString for handleRequestError: a negative code for local
 * failures, the HTTP status for non-200 replies, or the server's own header code.
 */
package com.cydemex.client.request.base;

import com.cydemex.client.R;
import com.cydemex.client.WCApplication;

import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class JsonRequest extends RequestBase{
	public static final int REQUEST_SUCCESS = 0;
	/**
	 * 0 leaves the HTTP client's own timeouts unchanged.
	 */
	private int mConnectTimeout = 0;
	private boolean mLoadFromCache = false;

	abstract protected String getRequestUrl();
	abstract protected boolean parseJsonObject(JSONObject rootNode);
	abstract protected JSONObject generateRequestBodyObject();

	protected boolean tryLoadCacheData(Map<String, Object> data){
		return false;
	}

	protected Map<String, Object> generateCacheData(Map<String, Object> inputData){
		return null;
	}

	public boolean isLoadFromCache() {
		return mLoadFromCache;
	}

	public void setConnectTimeout(int timeout){
		mConnectTimeout = timeout;
	}

	public JsonRequest(OnRequestListener listener) {
		super(listener);
	}

	protected String generateTestResponse(){
		return "";
	}

	/**
	 * Returns "" both when the key is missing and when it holds JSON null, since isNull is true in
	 * both cases.
	 */
	protected static String getString(JSONObject node,String name) throws JSONException{
		if (node.isNull(name)){
			return "";
		}
		return node.getString(name);
	}

	/**
	 * 生成header对象
	 */
	protected JSONObject generateREquestheaderObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The login, password recovery and home ad endpoints send an empty userid and token;
			// every other URL sends the current login id and token.
			if (!getRequestUrl().endsWith("login")&&
					!getRequestUrl().endsWith("user/findpass")&&
					!getRequestUrl().endsWith("news/homeAd")) {
				jsonObject.put("userid", WCApplication.getLoginUserId());
				jsonObject.put("token", WCApplication.getToken());
			}else {//登录 找回登录密码 启动页广告 不需要验证头
				jsonObject.put("userid", "");
				jsonObject.put("token", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A null header makes doRequest fail with errorCode -2 before any network call.
			jsonObject = null;
		}
		return jsonObject;
	}
	
	@Override
	protected boolean doRequest(){
		String url = getRequestUrl();
		String realUrl;
		// For example, "/api/v1/x" becomes BASE_URL followed by "/api/v1/x"; a full http or https
		// URL is used unchanged.
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			realUrl = BaseUrl.BASE_URL + url;
		}else{
			realUrl = url;
		}
		JSONObject request = new JSONObject();

		try {
			JSONObject jsonHeaderObject = generateREquestheaderObject();
			JSONObject jsonbodyObject = generateRequestBodyObject();
			if (jsonHeaderObject == null) {
				errorCode = -2;
				return false;
			}
			request.put("header", jsonHeaderObject);
			// A subclass may return null; the body key is still sent, holding an empty object.
			if (jsonbodyObject == null) {
				jsonbodyObject = new JSONObject();
			}
			request.put("body", jsonbodyObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String reqStr = request.toString();
		HttpUriRequest httpquest = null;
		errorString = "Can not create request.";
		if(reqStr == null || reqStr.equals("")){
			httpquest = new HttpGet(realUrl);
		}else{
			HttpPost post = new HttpPost(realUrl);
			try {
				StringEntity p = new StringEntity(reqStr,HTTP.UTF_8);
				post.setEntity(p);
				post.setHeader("Content-Type","application/json; charset=utf-8");
				httpquest = post;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(httpquest == null){
			errorCode = -2;
			return false;
		}else{
			HttpClient httpclient = HttpClientHelper.getHttpClient();
			// The one value sets both the connect timeout and the read timeout.
			if(mConnectTimeout!=0){
				httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mConnectTimeout);
				httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, mConnectTimeout);
			}
			try{
				HttpResponse response = httpclient.execute(httpquest);
				// Holds the HTTP status, such as 404 with its reason phrase, when the reply is not
				// 200.
				errorCode = response.getStatusLine().getStatusCode();
				if(errorCode == HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());
					
					if(!parseResponse(strResult)){
						return false;
					}else{
						errorString = "";
						return true;
					}
				}else{
					errorString = response.getStatusLine().getReasonPhrase();
					// Drains the unread entity so the connection can be released.
					EntityUtils.consume(response.getEntity());
					return false;
				}
			}catch(ConnectTimeoutException e){
				// -5 marks a timeout, on connect or on read. -1 marks a refused connection or any
				// other failure. Each case gets a localized message.
				errorCode = -5;
				errorString = WCApplication.getInst().getResources().getString(R.string.request_error_timeout);
				e.printStackTrace();
			}catch(HttpHostConnectException e){
				errorCode = -1;
				errorString = WCApplication.getInst().getResources().getString(R.string.request_error_connect);
				e.printStackTrace();
			}catch(SocketTimeoutException e){
				errorCode = -5;
				errorString = WCApplication.getInst().getResources().getString(R.string.request_error_timeout);
				e.printStackTrace();
			}catch(Exception e){
				errorCode = -1;
				errorString = WCApplication.getInst().getResources().getString(R.string.request_error_net);
				e.printStackTrace();
			}
		}
		return false;
	}
	
	protected boolean parseResponse(String result) {
		try {
			
			JSONObject jsonResponse = new JSONObject(result);
			JSONObject header = (JSONObject) jsonResponse.get("header");
			int reqCode;
			try {
				// The result code may come under error or under code; code is read only when error
				// is absent or is not an int.
				reqCode = header.getInt("error");
			} catch (Exception e) {
				reqCode = header.getInt("code");
			}
			
			String reqMsg = "";
			
			if (header.has("msg")) {
				reqMsg = header.getString("msg");
			}
			// Only code 0 reaches the subclass parser, and the parser gets only the body object.
			if (reqCode == 0) {
				JSONObject bobyObject = (JSONObject) jsonResponse.get("body");
				if (parseJsonObject(bobyObject)) {
					return true;
				}
			}
			if (reqCode != 0) {
				errorCode = reqCode;
				errorString = reqMsg;
				if (errorString == null) {
					errorString = WCApplication.getInst().getResources().getString(R.string.message_error_data);
				}
			}
			return false;
		} catch (JSONException e) {
			// -3 marks a reply that is not valid JSON or that lacks header, body or a result code.
			errorCode = -3;
			errorString = e.getLocalizedMessage();
			e.printStackTrace();
		}
		return false;
	}
	
	

	public String getCacheUrl(){
		return getRequestUrl();
	}
}
