/*
 * Wraps the WeChat, QQ and Weibo SDKs for login and sharing. registAccounts creates the SDK
 * handles and stores them in static fields. The WeChat and QQ login and share methods then work
 * through those handles, so registAccounts must run before them or they dereference null. Weibo
 * sharing registers itself again on each call and keeps its access token through
 * AccessTokenKeeper.
 */
package com.cydemex.client.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AccountManageHelper {
	/**
     * 微信
     */
    private static IWXAPI mWxApi;
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    
    /**
     * QQ
     */
    private static Tencent mTencent;
    static final public String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static AccountManageHelper gManageHelper;
    
    /**
     * 微博
     */
    public  static AuthInfo   mAuthInfo;
    public static final String WB_APP_KEY = "YOUR_WB_APP_KEY";
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    +"follow_app_official_microblog";
    public static Oauth2AccessToken mAccessToken;
    public static SsoHandler        mSsoHandler;
    public static IWeiboShareAPI    mWeiboShareAPI;
    
    /**
     * 微信Appsecret
     */
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    /**
     * Creates the helper on the first call and returns that same instance afterwards. The SDK
     * handles it uses are static, so they are shared whichever instance calls.
     */
    public static AccountManageHelper getInstance(){
    	if(gManageHelper == null){
    		gManageHelper = new AccountManageHelper();
    	}
    	return gManageHelper;
    }
    
    /**
	 * 注册分享第三方
	 */
	public void registAccounts(Context context){
		// The three registrations do not depend on each other, but each must run before the
		// matching share or login methods.
		registToWx(context);
		createQQ(context);
		authWeiBo(context);
	}
	
	/**
	 * QQ分享
	 * @param title
	 * @param summary
	 * @param url
	 * @param imglst
	 * @return
	 */
	public static Bundle creatQQShareBundle(String title,String summary,String url,ArrayList<String> imglst){
		// Builds the parameter bundle later passed to shareToQQ or shareToQzone. title fills both
		// appName and title, and imglst is stored as given without checks.
		Bundle params = new Bundle();
	      params.putInt("req_type", 1);// 设置分享类型
	      params.putString("appName", title);
	      params.putString("title", title);// 标题
	      params.putString("summary", summary);// 摘要
	      params.putString("targetUrl", url);// 内容地址
	      params.putStringArrayList("imageUrl", imglst);
	      return params;
	}
	
	/**
     * 注册到微信
     */
    private void registToWx(Context context) {
        // Creates the WeChat handle with signature checking on and registers the same app id.
        // shareToWeiXin and SendWxAuthReqeust both use the handle stored here.
        mWxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID,true);
        mWxApi.registerApp(WX_APP_ID);
    }
    
    public IWXAPI getWxApi(){
        return mWxApi;
    }
    
    public void shareToWeiXin(final String url,String title,String description,final boolean isSendToTimeline,Bitmap thumb){
        if (!mWxApi.isWXAppInstalled()) {
            Toast.makeText(WCApplication.getInst(), "请安装微信", Toast.LENGTH_SHORT).show();
        }
        
        //web页面设置
        WXWebpageObject webpg = new WXWebpageObject();
        webpg.webpageUrl = url;
        // The title depends on the target. With title "A" and description "B", the timeline shows
        // "B" as the title and a chat shows "A".
        WXMediaMessage msg = new WXMediaMessage(webpg);
        //分享的标题
        msg.title = (isSendToTimeline ? description : title);
        msg.description = description;
        
        //分享的缩略图
        if (thumb != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.PNG, 80, output);
            msg.thumbData = output.toByteArray();
        }
        
        // With no bitmap supplied, the app icon resource is decoded so a thumbnail is still
        // attempted.
        if(thumb == null){
        	thumb = BitmapFactory.decodeResource(WCApplication.getInst().getResources(), R.drawable.icon);
        }
        
        if(thumb != null){
            // The 150 by 150 scaled copy supplies the thumbData that is finally sent.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
            // createScaledBitmap can return the same instance when no scaling is needed, and
            // recycling it then would break thumbBmp. Otherwise the caller's bitmap is recycled
            // here, so callers must not reuse it after sharing.
            if (thumbBmp != thumb) {
                thumb.recycle();
            }
            msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
        }
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isSendToTimeline ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }
    
    /**
     * 将传入的字符串Type与当前系统时间的毫秒数拼接为唯一ID
     * @param type
     * @return
     */
    private String buildTransaction(final String type) {
        // At 12345 ms, buildTransaction("webpage") gives "webpage12345" and a null type gives
        // "12345". Two calls with the same type in one millisecond get equal ids.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    public void SendWxAuthReqeust() {
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope. The state string travels with the request and comes back
        // with the response, so the reply can be matched to it.
        req.scope = "snsapi_userinfo";
        req.state = "caijie_login";
        mWxApi.sendReq(req);
    }
    
    /**
     * 注册QQ第三方
     * @param context
     */
    private void createQQ(Context context){
    	mTencent = Tencent.createInstance(QQ_APP_ID, context);
    }
    
    /**
     * qq登录
     * @param scope = "get_simple_userinfo,statuses_update"; "all"
     */
	public void qqLogin(Activity context, String scope, IUiListener listener) {
		// When a session is already valid nothing happens and the listener is never called, so
		// callers cannot count on a callback.
		if (!mTencent.isSessionValid()) {
			mTencent.login(context, scope, listener);
		}
	}
	
	public Tencent getTencent(){
		return mTencent;
	}
	
	/**
	 * QQ分享
	 * @param context
	 * @param bundle
	 * @param lis 分享监听
	 */
	public void shareToQQ(Activity context,Bundle bundle,IUiListener lis){
		mTencent.shareToQQ(context,bundle,lis);
	}
	
	/**
	 * QQ空间分享
	 * @param context
	 * @param bundle
	 * @param lis
	 */
	public void shareToQzone(Activity context,Bundle bundle,IUiListener lis){
		mTencent.shareToQzone(context,bundle,lis);
	}
	
	/**
	 * 注册到微博
	 * @param context
	 */
	private void authWeiBo(Context context){
		 // 快速授权
        mAuthInfo = new AuthInfo(context, WB_APP_KEY, REDIRECT_URL,SCOPE);
        
	       // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WB_APP_KEY);
	     // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
	}
	
	/**
	 * 新浪加载调用
	 * @param activity
	 */
	public SsoHandler getWBSsoHandler(Activity activity){
		// Each call makes a fresh handler bound to this activity, replaces mSsoHandler, and relies
		// on mAuthInfo having been built by authWeiBo.
		mSsoHandler = new SsoHandler(activity, mAuthInfo);
		return mSsoHandler;
	}
	
	public IWeiboShareAPI getWeiBoApi(){
		return mWeiboShareAPI;
	}
	/**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    public void shareWebPageToWeiBo(final Activity activity,final String url,String title,String description,final String imgUrl) {
    	final Context mAppContext = WCApplication.getInst().getApplicationContext();
    	// Registering again with the application context makes sure mAuthInfo and mWeiboShareAPI
    	// exist even if registAccounts never ran. Both are replaced on every share.
    	authWeiBo(mAppContext);
    	TextObject textObject = new TextObject();
		textObject.text = description;
    	
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
     
     	weiboMessage.textObject = textObject;
     	
     	if(imgUrl != null){
			// loadImageSync blocks the calling thread until the image loads or fails. A null
			// imgUrl or a failed load leaves the post with text only.
			Bitmap bit = ImageLoader.getInstance().loadImageSync(imgUrl);
			if(bit != null){
				imageObject.setImageObject(bit);
				weiboMessage.imageObject = imageObject;
			}
		}
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // 读取已保存的授权令牌
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mAppContext);
        // With no saved token the request carries an empty token string.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        
        mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, token, new WeiboAuthListener() {
            
            @Override
            public void onWeiboException( WeiboException e ) {
            	// Errors are only logged and a cancel does nothing, so the caller receives no
            	// result in either case.
            	Log.i("err", e.toString());
            }
            
            @Override
            public void onComplete( Bundle bundle ) {
                // A successful authorization during sharing yields a new token, which is saved so
                // the next share reads it at the start.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(mAppContext, newToken);
            }
            
            @Override
            public void onCancel() {
            }
        });
    }
}
