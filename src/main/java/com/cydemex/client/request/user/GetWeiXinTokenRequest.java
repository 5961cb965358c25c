/*
 * Performs a plain HTTP GET on the caller-supplied reqUrl and extracts "openid" from the JSON
 * reply. It bypasses the JSON request flow by overriding doRequest directly. doRequest fills
 * errorCode, errorString and repOpenid, and it returns true only when the status is 200 and the
 * reply has an "openid" key. handleResponse then passes this object to the listener.
 */
package com.cydemex.client.request.user;

import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.request.base.HttpClientHelper;
import com.cydemex.client.request.base.RequestBase;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetWeiXinTokenRequest extends RequestBase {

	public static final int PASSWORD_ERROR_CODE = 1;
	public static final int OTHER_ERROR_CODE = 2;

	public interface OnGetWeiXinTokenListener extends RequestBase.OnRequestListener {
		public void onGetWeiXinToken(GetWeiXinTokenRequest req);
	}

	public String repOpenid;
	/**
	 * This must be set to a full URL before the request runs, because it is used as-is for the
	 * GET.
	 */
	public String reqUrl;

	public GetWeiXinTokenRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected boolean doRequest() {
		boolean ret = false;
		HttpResponse res;
		HttpUriRequest httpRequest = new HttpGet(reqUrl);

		HttpClient httpclient = HttpClientHelper.getHttpClient();
		try {
			res = httpclient.execute(httpRequest);
			// errorCode first holds the HTTP status, and later branches may overwrite it with one
			// of this class's own codes.
			errorCode = res.getStatusLine().getStatusCode();
			if (errorCode == 200) {
				String responseMsg = EntityUtils.toString(res.getEntity());
				JSONObject rootNode = new JSONObject(responseMsg);
				// optString returns an empty string when "openid" is absent, so the has check
				// below, not this value, decides success.
				repOpenid = rootNode.optString("openid");

				if (rootNode.has("openid")) {
					errorString = "";
					ret = true;
				} else {
					// A 200 reply without "openid" is reported with code 2, and the raw reply text
					// is kept as errorString.
					errorCode = OTHER_ERROR_CODE;
					errorString = responseMsg;
				}
			} else {
				errorString = res.getStatusLine().getReasonPhrase();
				// The non-200 branch consumes the entity so the connection from the shared client
				// can be released.
				EntityUtils.consume(res.getEntity());
			}
		} catch (ConnectTimeoutException ctoe) {
			// Both kinds of timeout are reported as -5, while a failure to connect and any other
			// exception are reported as -1, each with its own string resource.
			errorCode = -5;
			errorString = WCApplication.getInst().getResources()
					.getString(R.string.request_error_timeout);
			ctoe.printStackTrace();
		} catch (HttpHostConnectException hhce) {
			errorCode = -1;
			errorString = WCApplication.getInst().getResources()
					.getString(R.string.request_error_connect);
			hhce.printStackTrace();
		} catch (SocketTimeoutException ste) {
			errorCode = -5;
			errorString = WCApplication.getInst().getResources()
					.getString(R.string.request_error_timeout);
			ste.printStackTrace();
		} catch (Exception e) {
			errorCode = -1;
			errorString = WCApplication.getInst().getResources()
					.getString(R.string.request_error_net);
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected void handleResponse() {
		// The cast needs the listener to implement OnGetWeiXinTokenListener, even though the
		// constructor accepts any OnRequestListener.
		OnGetWeiXinTokenListener listener = (OnGetWeiXinTokenListener) this
				.getRequestListener();
		if (listener != null) {
			listener.onGetWeiXinToken(this);
		}
	}
}
