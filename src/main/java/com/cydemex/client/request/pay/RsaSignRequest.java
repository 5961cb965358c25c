/*
 * Asks /bill/appsign to process the caller's dinfo text. The body carries dinfo and a checksum of
 * dinfo plus a date, and the reply's result string is stored in repResult for the listener.
 */
package com.cydemex.client.request.pay;

import android.util.Log;

import com.sina.weibo.sdk.utils.MD5;
import com.cydemex.client.WCApplication;
import com.cydemex.client.request.base.JsonRequest;
import com.cydemex.client.request.base.RequestBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 *
 */
public class RsaSignRequest extends JsonRequest {

	public String reqDinfo;
	public String repResult;
	private String reqChestr;

	public RsaSignRequest(RsaSignRequestListener listener) {
		super(listener);
	}

	public interface RsaSignRequestListener extends RequestBase.OnRequestListener {
		void onRsaSign(RsaSignRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/bill/appsign";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// 校验串使用服务器时间的日期
			long serverTime = WCApplication.getInst().getTimeDifference() + System.currentTimeMillis();
			// The pattern yyyyMMdd gives eight digits, which are appended directly to dinfo with
			// no separator.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			// The checksum covers reqDinfo as given, before the quote replacement below. So the
			// sent dinfo and the signed text differ whenever dinfo contains double quotes.
			String signSource = new StringBuilder(String.valueOf(reqDinfo)).append(sdf.format(new Date(serverTime))).toString();
			Log.d("md5 begin", signSource);
			reqChestr = MD5.hexdigest(signSource);
			// Every double quote in dinfo is replaced by a single quote before sending.
			jsonObject.put("dinfo", reqDinfo.replaceAll("\"", "'"));
			jsonObject.put("chestr", reqChestr);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// optString gives an empty string when result is absent, so repResult is never null
			// after this line runs.
			repResult = rootNode.optString("result");

			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	protected void handleResponse() {
		RsaSignRequestListener listener = (RsaSignRequestListener) getRequestListener();
		if (listener != null) {
			listener.onRsaSign(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
}
