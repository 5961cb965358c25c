/*
 * Shows and edits the signed-in user's account. The profile labels are first filled from a
 * UserInfo passed in the intent, then refreshed by a GetUserInfoRequest each time the page
 * resumes. Tapping the avatar or the header opens a camera/album chooser, and onActivityResult
 * handles request codes 0 (camera), 1 (album) and 2 (crop). The shared changeType field decides
 * whether the cropped image is uploaded as the avatar or kept locally as the header background. An
 * avatar change chains UploadImgRequest, ChangeHeaderImgRequest and a fresh user-info fetch. The
 * real-name entry fetches AuthInfo and routes by type and userStatus to an authentication page,
 * while logout clears the stored userid and token and closes the page.
 */
package com.cydemex.client.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.activity.authentication.RealNameAuthenticationActivity;
import com.cydemex.client.activity.login.ChangePasswordActivity;
import com.cydemex.client.activity.login.ChangePayPasswordActivity;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.activity.login.RegisterActivity;
import com.cydemex.client.bean.AuthInfo;
import com.cydemex.client.bean.UserInfo;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.img.UploadImgRequest;
import com.cydemex.client.request.user.ChangeHeaderImgRequest;
import com.cydemex.client.request.user.GetUserInfoRequest;
import com.cydemex.client.request.user.LogoutRequest;
import com.cydemex.client.request.user.auth.GetAuthInfoRequest;
import com.cydemex.client.utils.EditSelectDialog;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.PublicMethodUtils;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.RoundImageView;

import java.io.File;
import java.util.UUID;

@ContentView(R.layout.activity_account_manager)
public class AccountManagerActivity extends BaseActivity
		implements UploadImgRequest.UploadImgRequestListener, ChangeHeaderImgRequest.ChangeHeaderImgListener,
		GetUserInfoRequest.GetUserInfoRequestListener, LogoutRequest.LogoutRequestListener,
		GetAuthInfoRequest.GetAuthInfoRequestListener {
	/**
	 * Intent extra key read by initData to get the UserInfo parcelable; the same literal is used
	 * when handing mUserInfo to ChangePayPasswordActivity.
	 */
	public static final String USERINFO_KEY = "userinfo_key";
	/**
	 * Request code for ChangeNickNameActivity; when it returns, onActivityResult calls sendRequest
	 * so the new nickname is fetched and shown.
	 */
	public static final int USER_NICK_NAME_CODE = 110;
	public static final int USER_PHOTO_CODE = 111;
	
	@ViewInject(R.id.title_center)
	private View mCenterLayout;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;
	
	@ViewInject(R.id.mine_top_avator)
	private RoundImageView mPhotoView;
	@ViewInject(R.id.user_id)
	private TextView mUserId;
	@ViewInject(R.id.name)
	private TextView mName;
	@ViewInject(R.id.nick_name)
	private TextView mNickName;
	@ViewInject(R.id.card_id)
	private TextView mCardId;
	
	@ViewInject(R.id.login_layout)
	private RelativeLayout mLoginLayout;
	@ViewInject(R.id.register_layout)
	private RelativeLayout mRegisterLayout;
	@ViewInject(R.id.reset_password_layout)
	private RelativeLayout mResetPasswordLayout;
	@ViewInject(R.id.reset_pay_password_layout)
	private RelativeLayout mResetPayPasswordLayout;
	@ViewInject(R.id.real_name_authentication_layout)
	private RelativeLayout mRealNameAuthenticationLayout;
	@ViewInject(R.id.logout_layout)
	private RelativeLayout mLogoutLayout;
	
	/**
	 * Header block whose background setCoverBg swaps; tapping it starts a background change
	 * (changeType 1).
	 */
	@ViewInject(R.id.ll_dynamic)
	private LinearLayout mHeaderView;
	/**
	 * Starts as the intent's copy and is replaced by every onUserInfoFetched; sendRequest sets it
	 * to null when no login is stored.
	 */
	private UserInfo mUserInfo;
	
	/**
	 * Local file path of the cropped header image, persisted under the "cover_path" preference.
	 */
	private String cover_path;
	
	private DisplayImageOptions options;
	/**
	 * Passed to PublicMethodUtils.crop; a fresh random UUID is assigned before every crop.
	 */
	private String signname = "person_photo";
	
	// 更换头像的，和更换空间背景的 type
	private int changeType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		// One option set shared by every avatar load in initUserView, so loading, empty-URI and
		// failed loads all show the default avatar.
		options = new DisplayImageOptions.Builder() 
					//设置图片在下载期间显示的图片  
					.showStubImage(R.drawable.ic_mine_avator_default)
					//设置图片Uri为空或是错误的时候显示的图片  
					.showImageForEmptyUri(R.drawable.ic_mine_avator_default)
					//设置图片加载/解码过程中错误时候显示的图片  
					.showImageOnFail(R.drawable.ic_mine_avator_default)
					//设置下载的图片是否缓存在内存中  
					.cacheInMemory(true)
					//设置下载的图片是否缓存在SD卡中  
					.cacheOnDisc(true).build();
		// initData must run first because initUserView, called from initView, reads the mUserInfo
		// it sets.
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the header and labels are rebuilt from the
		// stored path and the server after any child page closes.
		setCoverBg();
		GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(AccountManagerActivity.this);
		RequestManager.getInstance().sendRequest(mGetUserInfoRequest);
	}

	/**
	 * 设置背景图
	 */
	private void setCoverBg() {
		// An empty stored path gives a File that does not exist, so the default picture0 is used;
		// a path whose file has since been deleted is also reset to "" here.
		cover_path = PreferenceUtils.getPrefString(AccountManagerActivity.this, "cover_path", "");
		File mfile = new File(cover_path);
		if (mfile.exists()) {
			mHeaderView.setBackgroundDrawable(Drawable.createFromPath(cover_path));
		} else {
			mHeaderView.setBackgroundResource(R.drawable.picture0);
			PreferenceUtils.setPrefString(AccountManagerActivity.this, "cover_path", "");
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// getParcelableExtra returns null when the extra is absent; initUserView then leaves the
		// labels untouched until the user-info fetch arrives.
		mUserInfo = getIntent().getParcelableExtra(USERINFO_KEY);
	}
	
	private void initView() {
		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.account_management);
		initUserView();
	}
	
	/**
	 * The nickname falls back to the phone number, e.g. nick "null" with phoneNumber "123" shows
	 * "123". The name label gets the deal_name prefix plus userName. When mUserInfo is null,
	 * nothing changes.
	 */
	private void initUserView() {
		if (mUserInfo != null) {
			mUserId.setText(mUserInfo.phoneNumber);
			String trueName = mUserInfo.userName;
			// The literal text "null" is treated like an empty value. In that case the name label
			// is left empty.
			if(!TextUtils.isEmpty(trueName) && !"null".equals(trueName)) {
				mName.setText(new StringBuilder(getResources().getString(R.string.deal_name)).append(mUserInfo.userName).toString());
			} else {
				mName.setText("");
			}
			String nickName = mUserInfo.nick;
			if(TextUtils.isEmpty(nickName) || "null".equals(nickName)) {
				nickName = mUserInfo.phoneNumber;
			}
			mNickName.setText(nickName);
			//赋值图片
			ImageLoader.getInstance().displayImage(mUserInfo.userCover, mPhotoView, options);
		}
	}
	
	@OnClick({R.id.ll_dynamic, R.id.mine_top_avator, R.id.nick_name, R.id.login_layout, R.id.register_layout, R.id.reset_password_layout, R.id.reset_pay_password_layout,
			R.id.real_name_authentication_layout, R.id.logout_layout, R.id.title_left})
	private void viewOnclick(View v) {
		switch (v.getId()) {
			case R.id.title_left:  
				onBackPressed();
				break;	
			case R.id.ll_dynamic:
				// The dialog only launches the camera or album after a later tap, so changeType is
				// already set when onActivityResult reads it.
				ShowDialog();
				changeType = 1;
				break;
			case R.id.mine_top_avator:// 更换头像
				ShowDialog();
				changeType = 0;
				break;
			case R.id.nick_name:
				DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionResetNickName, mPageName);
				Intent nickIntent = new Intent(AccountManagerActivity.this, ChangeNickNameActivity.class);
				startActivityForResult(nickIntent, USER_NICK_NAME_CODE);
				break;
			case R.id.login_layout:// 登录
				DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionLogin, mPageName);
				Intent intent = new Intent(AccountManagerActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.register_layout:// 注册
				DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionRegister, mPageName);
				Intent registerIntent = new Intent(AccountManagerActivity.this, RegisterActivity.class);
				startActivity(registerIntent);
				break;
			case R.id.reset_password_layout:// 修改密码
				DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionModifyPassword, mPageName);
				Intent forgetIntent = new Intent(AccountManagerActivity.this, ChangePasswordActivity.class);
				startActivity(forgetIntent);
				break;
			case R.id.reset_pay_password_layout:// 支付密码
				DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionModifyPayPassword, mPageName);
				Intent setpayIntent = new Intent(AccountManagerActivity.this, ChangePayPasswordActivity.class);
				// mUserInfo may still be null here if neither the intent nor a fetch has supplied
				// it.
				setpayIntent.putExtra("userinfo_key", mUserInfo);
				startActivity(setpayIntent);
				break;
			case R.id.real_name_authentication_layout: 
				// 实名认证
				DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionApplyCertification, mPageName);
				getAuthInfo();
				break;
			case R.id.logout_layout:// 注销
				DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionLogout, mPageName);
				// The logout request is sent first; onLogout, or its failure, then clears the stored
				// userid and token and closes the page.
				showProgress(true);
				// Progress is hidden in onLogout or in onRequestError.
				LogoutRequest mLogoutRequest = new LogoutRequest(AccountManagerActivity.this);
				RequestManager.getInstance().sendRequest(mLogoutRequest);
				break;	
			default:
				break;
		}
	}

	private void getAuthInfo() {
		// The progress indicator is hidden again in onAuthInfoFetched or, on failure, in
		// onRequestError.
		showProgress(true);
		GetAuthInfoRequest mGetAuthInfoRequest = new GetAuthInfoRequest(AccountManagerActivity.this);
		RequestManager.getInstance().sendRequest(mGetAuthInfoRequest);
	}

	@Override
	public void onRequestError(RequestBase request) {
		showProgress(false);
		if (request instanceof LogoutRequest) {
			onLogout((LogoutRequest) request);
			return;
		}
		ToastUtils.showShort(AccountManagerActivity.this, request.errorString);
	}

	@Override
	public void onLogout(LogoutRequest request) {
		showProgress(false);
		PreferenceUtils.setPrefString(AccountManagerActivity.this, "userid", "");
		PreferenceUtils.setPrefString(AccountManagerActivity.this, "token", "");
		finish();
	}
	
	@Override
	public void onUserInfoFetched(GetUserInfoRequest request) {
		mUserInfo = request.repUserInfo;
		initUserView();	
	}

	/**
	 * Item 0 opens the camera, but only when PublicMethodUtils.existSDCard reports storage;
	 * otherwise a toast is shown. Any other index opens the album. The results come back through
	 * onActivityResult.
	 */
	public void ShowDialog() {
		final String[] items = { "拍照", "手机相册" };
		EditSelectDialog dialog = new EditSelectDialog(this);
		dialog.hideTitle();
		dialog.setItems(items, -2,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// 拍照
							if (PublicMethodUtils.existSDCard()) {
			        			PublicMethodUtils.getImageFromTakePhoto(AccountManagerActivity.this);
			        		} else {
			        			ToastUtils.showShort(getApplicationContext(), "没有存储卡！");
			        		}
						} else {
							// 手机相册
			        		PublicMethodUtils.getImageFromAlbum(AccountManagerActivity.this);
						}
					}
				});
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("glg", "requestCode : " + requestCode);
		// Dispatches on request code: 110 nickname edit, 1 album, 0 camera, 2 crop. Camera and
		// crop results are read from static URIs in PublicMethodUtils, not from the returned
		// Intent.
		if(requestCode == AccountManagerActivity.USER_NICK_NAME_CODE) {
			// 获取用户信息，更新界面的昵称
			sendRequest();
		} else if(requestCode == 1) { // 相册返回
            if (resultCode == RESULT_OK) {
            	if(data != null) {
            		Uri selectedImage = data.getData();
                	if(selectedImage != null) {
                		// The crop's last argument is true only when the avatar is being changed
                		// (changeType 0).
                		signname = UUID.randomUUID().toString();
                		if (changeType == 0) {
                			PublicMethodUtils.crop(selectedImage, this, signname, true);
                		} else {
                			PublicMethodUtils.crop(selectedImage, this, signname, false);
                		}
            		}
            	}
            }
        } else if(requestCode == 0) {// 相机返回
        	if (resultCode == RESULT_OK) {
            	if (PublicMethodUtils.mCameraPhotoUri != null) {
            		signname = UUID.randomUUID().toString();
            		if (changeType == 0) {
            			PublicMethodUtils.crop(PublicMethodUtils.mCameraPhotoUri, this, signname, true);
            		} else {
            			PublicMethodUtils.crop(PublicMethodUtils.mCameraPhotoUri, this, signname, false);
            		}
            	} 
            }
        } else if (requestCode == 2) {// 裁剪图片返回
        	// The crop result is taken from PublicMethodUtils.mCropPhotoUri. For the avatar, the
        	// file is uploaded with the login user id, which continues in onUploadImgFetched. For
        	// the header, the path is saved locally and setCoverBg redraws at once; nothing is
        	// uploaded.
        	if (resultCode == RESULT_OK && PublicMethodUtils.mCropPhotoUri != null) {
        		if (changeType == 0) {
        			File file = new File(PublicMethodUtils.mCropPhotoUri.getPath());
        			UploadImgRequest mUploadImgRequest = new UploadImgRequest(AccountManagerActivity.this);
        			mUploadImgRequest.reqImg = file;
        			mUploadImgRequest.reqUserId = WCApplication.getLoginUserId();
        			RequestManager.getInstance().sendRequest(mUploadImgRequest);
        		} else {
        			PreferenceUtils.setPrefString(AccountManagerActivity.this, "cover_path", PublicMethodUtils.mCropPhotoUri.getPath());
        			setCoverBg();
        		}
        	}
        }
	}
	
	/*
	 * 发送获取用户信息的请求
	 */
	private void sendRequest() {
		// Fetches only when both userid and token are non-empty. Otherwise it clears mUserInfo and
		// resets the avatar, leaving the text labels as they were. onResume sends its fetch
		// without this check.
		String user_id = PreferenceUtils.getPrefString(AccountManagerActivity.this, "userid", "");
		String token = PreferenceUtils.getPrefString(AccountManagerActivity.this, "token", "");
		if(!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(token)) {
			GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(AccountManagerActivity.this);
			RequestManager.getInstance().sendRequest(mGetUserInfoRequest);
		} else {
			mUserInfo = null;
			mPhotoView.setImageResource(R.drawable.ic_mine_avator_default);
		}
	}
	
	@Override
	public void onUploadImgFetched(UploadImgRequest request) {
		// 修改资料中头像的id
		ChangeHeaderImgRequest mChangeHeaderImgRequest = new ChangeHeaderImgRequest(AccountManagerActivity.this);
		mChangeHeaderImgRequest.reqHeaderImg = request.repImgId;
		RequestManager.getInstance().sendRequest(mChangeHeaderImgRequest);
	}

	@Override
	public void transferred(long transferedBytes) {
		// Upload progress is only logged; the UI does not change.
		Log.d("upload", "transfered : + " + transferedBytes + "%");
	}

	@Override
	public void onChangeHeaderImg(ChangeHeaderImgRequest request) {
		sendRequest();
	}
	
	@Override
	public void onAuthInfoFetched(GetAuthInfoRequest request) {
		showProgress(false);
		// type and userStatus from the auth response select the page opened by switchType.
		AuthInfo authInfo = request.repAuthInfo;
		int type = authInfo.type;
		int userStatus = authInfo.userStatus;
		switchType(type, userStatus);
	}

	/**
	 * Type 0 opens RealNameAuthenticationActivity; 1 (personal) and 2 (company) go on to
	 * switchUserStatus; any other type opens nothing. For example, type 2 with userStatus 0 opens
	 * CompanyAuthenticationActivity, and type 1 with userStatus 3 opens
	 * PersonInvestorsAuthenticationActivity.
	 */
	private void switchType(int type, int userStatus) {
		switch (type) {
			case 0:
				// 未认证, 进入实名认证界面
				Intent authentIntent = new Intent(this, RealNameAuthenticationActivity.class);
				startActivity(authentIntent);
				break;
			case 1:
				// 个人借款的跳到对应的认证界面
				switchUserStatus(type, userStatus);
				break;
			case 2:
				// 企业借款
				switchUserStatus(type, userStatus);
				break;
			default:
				break;
		}
	}

	private void switchUserStatus(int type, int userStatus) {
		// Only userStatus 0 picks the borrower pages; every other value picks the investor pages.
		switch (userStatus) {
			case 0:
				// 借款人审核
				switchUserStatusAndType1(type);
				break;
			default:
				// 其他, 投资人审核
				switchUserStatusAndType2(type);
				break;
		}
	}

	/*
	 * 借款人审核
	 */
	private void switchUserStatusAndType1(int type) {
		// Opens the personal page for type 1 and the company page for type 2.
		switch (type) {
			case 1:
				startActivity(new Intent(getApplicationContext(), PersonalAuthenticationActivity.class));
				break;
			case 2:
				startActivity(new Intent(getApplicationContext(), CompanyAuthenticationActivity.class));
				break;
	
			default:
				break;
		}
	}
	
	/*
	 * 投资人审核
	 */
	private void switchUserStatusAndType2(int type) {
		// Same type mapping as switchUserStatusAndType1, but to the investor authentication pages.
		switch (type) {
			case 1:
				// 进入投资人个人审核界面
				Intent authentIntent1 = new Intent(this, PersonInvestorsAuthenticationActivity.class);
				startActivity(authentIntent1);
				break;
			case 2:
				// 进入企业审核界面
				Intent authentIntent2 = new Intent(this, CompanyInvestorAuthenticationActivity.class);
				startActivity(authentIntent2);
				break;
			default:
				break;
		}
	}
	

}
