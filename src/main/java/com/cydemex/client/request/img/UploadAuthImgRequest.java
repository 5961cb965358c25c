/*
 * Uploads one image file as a multipart POST and reports the upload percentage while the body
 * streams, then keeps the file id the server returns. doRequest builds the body itself, so
 * generateRequestBodyObject stays empty. The body is wrapped in ProgressOutHttpEntity, whose
 * callback turns bytes sent into a percentage for UploadAuthImgRequestListener.transferred. On
 * HTTP 200 the reply text goes to the inherited parseResponse, and handleResponse later calls
 * onUploadImgFetched. The caller's flag is echoed in both callbacks, so a listener can tell
 * uploads apart.
 */
package com.cydemex.client.request.img;

import android.util.Log;

import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.request.base.BaseUrl;
import com.cydemex.client.request.base.JsonRequest;

import java.io.File;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadAuthImgRequest extends JsonRequest {
	public static interface UploadAuthImgRequestListener extends
			OnRequestListener {
		public abstract void transferred(long progress, int flag);

		public abstract void onUploadImgFetched(UploadAuthImgRequest req,
				int flag);
	}

	/**
	 * Must be set before doRequest, because it becomes the multipart "file" part.
	 */
	public File reqImg;
	public String reqUserId;
	/**
	 * Passed back unchanged in both listener callbacks and not sent to the server.
	 */
	public int flag;

	public String repImgId;

	public UploadAuthImgRequest(UploadAuthImgRequestListener l) {
		super(l);
	}

	@Override
	protected String getRequestUrl() {
		return "/upfile/upfileatt";
	}

	@Override
	protected boolean doRequest() {
		String url = getRequestUrl();
		String completeUrl = url;
		// The path from getRequestUrl is relative, so BASE_URL is prepended here. An absolute URL
		// from an override would be used as it is.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			completeUrl = BaseUrl.BASE_URL + url;
		}

		MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
		entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		Charset charset = Charset.forName("UTF-8");

		entitys.setCharset(charset);
		File file = reqImg;

		// The userid part comes from WCApplication's logged-in user, not from reqUserId.
		entitys.addTextBody("userid", WCApplication.getLoginUserId());
		entitys.addPart("file", new FileBody(file));

		final HttpEntity httpEntity = entitys.build();
		// Computed once so the progress callback can divide by it. For example, 250000 bytes sent
		// of 1000000 gives (int)(100 * 250000 / 1000000) = 25.
		final long totalSize = httpEntity.getContentLength();
		progressHttpEntity = new ProgressOutHttpEntity(httpEntity,
				new ProgressListener() {
					@Override
					public void transferred(long transferedBytes) {
						UploadAuthImgRequestListener listener = (UploadAuthImgRequestListener) getRequestListener();
						if (listener != null) {
							listener.transferred((int) (100 * transferedBytes / totalSize), flag);
						}
					}
				});

		// Set in advance because a non-200 status returns false below without touching errorCode,
		// and this message is then left in place.
		errorString = "Can not create request.";

		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
		HttpPost httpPost = new HttpPost(completeUrl);
		httpPost.setEntity(progressHttpEntity);

		try {
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				String resData = EntityUtils.toString(resEntity);
				Log.i(getClass().getSimpleName(), "res" + resData);
				if (parseResponse(resData)) {
					return true;
				}
				return false;
			}
			return false;
		} catch (ConnectTimeoutException e) {
			// Both timeout kinds map to -5 with the timeout text. A refused host maps to -1 with
			// the connect text, and any other exception maps to -1 with the general network text.
			errorCode = -5;
			errorString = WCApplication.getInst().getResources().getString(R.string.request_error_timeout);
            e.printStackTrace();
		} catch (HttpHostConnectException e) {
			errorCode = -1;
			errorString = WCApplication.getInst().getResources().getString(R.string.request_error_connect);
            e.printStackTrace();
		} catch (SocketTimeoutException e) {
			errorCode = -5;
			errorString = WCApplication.getInst().getResources().getString(R.string.request_error_timeout);
            e.printStackTrace();
		} catch (Exception e) {
			errorCode = -1;
			errorString = WCApplication.getInst().getResources().getString(R.string.request_error_net);
            e.printStackTrace();
		} finally {
			// A new DefaultHttpClient is created on each call, so shutting down its connection
			// manager frees its connections whether the upload succeeded or failed.
			if (httpClient != null
					&& httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return false;
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();

		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// optString gives an empty string when fid is absent, and parsing still reports success.
		repImgId = rootNode.optString("fid");

		return true;
	}

	@Override
	protected void handleResponse() {
		UploadAuthImgRequestListener listener = (UploadAuthImgRequestListener) getRequestListener();
		if (listener != null) {
			listener.onUploadImgFetched(this, flag);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}

	private ProgressOutHttpEntity progressHttpEntity;
}
