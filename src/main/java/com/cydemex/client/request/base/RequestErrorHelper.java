/*
 * Maps a failed request's errorCode to a reaction. Code 2 goes to sendLoginRequest, code 3 is
 * ignored, and any other code shows errorString as a short toast when isShowErrorMsg is true.
 */
package com.cydemex.client.request.base;

import android.widget.Toast;

import com.cydemex.client.WCApplication;
import com.cydemex.client.request.user.LoginRequest;

public class RequestErrorHelper {

	// error code
	public final static int SYSTEM_ERROR = -1;
	public final static int OPERATION_ERROR = 1;
	public final static int TOKEN_LOSE = 2;
	public final static int OTHER_LOGIN = 3;

	public static void requestErrorhandler(RequestBase request,
			boolean isShowErrorMsg) {
		switch (request.errorCode) {
		case TOKEN_LOSE:
			sendLoginRequest();
			break;
		case OTHER_LOGIN:

			break;
		default:
			if (isShowErrorMsg) {
				Toast.makeText(WCApplication.getInst(), request.errorString,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 自动登录
	 */
	private static void sendLoginRequest() {
		new LoginRequest(
				new LoginRequest.OnLoginListener() {
					@Override
					public void onRequestError(RequestBase request) {
						// Passes false so errors from this request are not shown as toasts.
						requestErrorhandler(request, false);
					}

					@Override
					public void onLogin(LoginRequest request) {

					}

				});
	}

}
