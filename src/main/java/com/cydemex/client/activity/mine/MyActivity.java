/*
 * Shows the profile screen and keeps it in step with the stored login. On every resume it redraws
 * the header cover from the file path saved under "cover_path". If both a stored user id and a
 * token are present, it sends a user-info request whose reply lands in onUserInfoFetched;
 * otherwise it shows the login prompt and a default avatar. One click handler guards the rows that
 * need a login, logs a data report and opens the matching screen. Tapping the header starts a
 * camera-or-album pick; onActivityResult hands the photo to crop, then stores the cropped path and
 * redraws the header.
 */
package com.cydemex.client.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.activity.guide.GuideActivity;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.activity.mymessage.MyMessageActivity;
import com.cydemex.client.activity.setting.SettingActivity;
import com.cydemex.client.bean.UserInfo;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.datareport.DataReportManager.Action;
import com.cydemex.client.datareport.DataReportManager.Page;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.GetUserInfoRequest;
import com.cydemex.client.utils.EditSelectDialog;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.PublicMethodUtils;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.RoundImageView;

import java.io.File;
import java.util.UUID;

@ContentView(R.layout.activity_mine)
public class MyActivity extends BaseActivity implements GetUserInfoRequest.GetUserInfoRequestListener {
    @ViewInject(R.id.account_management_layout)
    private RelativeLayout mAccountManagementLayout;

    @ViewInject(R.id.my_discussion_group_layout)
    private RelativeLayout mMyDiscussionGroupLayout;

    @ViewInject(R.id.my_wallet_layout)
    private RelativeLayout mMyWalletLayout;

    @ViewInject(R.id.my_investment_layout)
    private RelativeLayout mMyInvestmentLayout;

    @ViewInject(R.id.my_message_layout)
    private RelativeLayout mMyMessageLayout;

    @ViewInject(R.id.my_collection_layout)
    private RelativeLayout mMyCollectionLayout;

    @ViewInject(R.id.my_project_layout)
    private RelativeLayout mMyProjectLayout;

    @ViewInject(R.id.setting_layout)
    private RelativeLayout mSettingLayout;

    @ViewInject(R.id.ll_dynamic)
    private LinearLayout mHeaderView;

    @ViewInject(R.id.login_msg_layout)
    private LinearLayout mLoginMsgLayout;
    
    @ViewInject(R.id.mine_msg_value)
    private LinearLayout mMineMsgValue;
    
    @ViewInject(R.id.novice_help_layout)
    private RelativeLayout mNoviceHelpLayout;
    
    @ViewInject(R.id.mine_top_avator)
    private RoundImageView mPhotoView;
    
    @ViewInject(R.id.nick_name)
    private TextView mNickName;
    
    @ViewInject(R.id.card_id)
    private TextView mCardId;
    
    @ViewInject(R.id.user_id)
    private TextView mUserId;
    /**
     * Null until a user-info reply arrives, and set back to null on resume when no login is
     * stored. The click handler opens LoginActivity instead of account management while it is
     * null.
     */
    private UserInfo mUserInfo;

    /**
     * Holds the value last read from the "cover_path" preference in setCoverBg.
     */
    private String cover_path;
    /**
     * A fresh random UUID string, created for each picked or captured photo and passed to crop.
     */
    private String signname;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long mExitTime;
    /**
     * Copied from the fetched UserInfo and sent to MyWalletActivity as the "type" extra. It stays
     * 0 until a fetch succeeds.
     */
    private int type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used as the page argument of every DataReportManager.saveDataReport call in this screen.
        mPageName = this.getClass().getName();
    }

    /**
     * xUtils binds all thirteen ids to this one handler. Ten of them need a login and go through
     * the check below first. The header, settings and novice help rows skip that check.
     */
    @OnClick({R.id.my_message_layout, R.id.my_wallet_layout,
            R.id.my_discussion_group_layout, R.id.my_investment_layout, R.id.my_collection_layout,
            R.id.my_project_layout, R.id.setting_layout, R.id.account_management_layout,
            R.id.ll_dynamic, R.id.mine_top_avator, R.id.login_msg_layout,
            R.id.novice_help_layout, R.id.mine_msg_value })
    private void viewOnclick(View v){
        
        //判断是否已登录
        if (v.getId() == R.id.my_message_layout
                || v.getId() == R.id.my_wallet_layout || v.getId() == R.id.my_discussion_group_layout
                || v.getId() == R.id.my_investment_layout || v.getId() == R.id.my_project_layout
                || v.getId() == R.id.my_collection_layout || v.getId() == R.id.account_management_layout
                || v.getId() == R.id.mine_top_avator || v.getId() == R.id.mine_msg_value
                || v.getId() == R.id.login_msg_layout ) {

            // Either value being empty counts as logged out. The handler then opens LoginActivity
            // and returns before the switch, so the target screen is never started.
            String user_id = PreferenceUtils.getPrefString(MyActivity.this, "userid", "");
            String token = PreferenceUtils.getPrefString(MyActivity.this, "token", "");

            //未登录
            if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
                Intent intent = new Intent(MyActivity.this, LoginActivity.class);
                startActivity(intent);
                return;
            }
        }
        
        Intent intent = null;
        switch (v.getId()) {
        // Opens the cover picker and returns at once, with no login check and no data report.
        case R.id.ll_dynamic:
            ShowDialog();
            return;
        case R.id.mine_top_avator:
        case R.id.mine_msg_value:
        case R.id.login_msg_layout:{
            // The login check can pass while mUserInfo is still null, because the fetch has not
            // answered or has failed. In that case the login screen opens instead.
            if (mUserInfo != null) {
                DataReportManager.saveDataReport(Page.Page, Action.ActionAccountManagement, mPageName);
                Intent hearIntent = new Intent(MyActivity.this, AccountManagerActivity.class);
                hearIntent.putExtra("userinfo_key", mUserInfo);
                startActivity(hearIntent);
            } else {
                intent = new Intent(MyActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            }
            break;
        case R.id.my_message_layout:{
            DataReportManager.saveDataReport(Page.Page, Action.ActionMyNews, mPageName);
            Intent myMessageIntent = new Intent(MyActivity.this, MyMessageActivity.class);
            startActivity(myMessageIntent);
            } 
            break;
        case R.id.my_wallet_layout:{
            DataReportManager.saveDataReport(Page.Page, Action.ActionMyWallet, mPageName);
            Intent myWalletIntent = new Intent(MyActivity.this, MyWalletActivity.class);
            // Passes the type from the last successful fetch.
            myWalletIntent.putExtra("type", type);
            startActivity(myWalletIntent);
            }
            break;
        case R.id.my_discussion_group_layout: {
            DataReportManager.saveDataReport(Page.Page, Action.ActionMyDiscussionGroup, mPageName);
            Intent myDiscussionGroupIntent = new Intent(MyActivity.this,
                    MyDiscussionGroupActivity.class);
            startActivity(myDiscussionGroupIntent);
            } 
            break;
        case R.id.my_collection_layout: {
            DataReportManager.saveDataReport(Page.Page, Action.ActionMyCollection, mPageName);
            Intent myCollectionIntent = new Intent(MyActivity.this, MyCollectionActivity.class);
            startActivity(myCollectionIntent);
            }
            break;
        case R.id.my_investment_layout: {
            DataReportManager.saveDataReport(Page.Page, Action.ActionMyInvestment, mPageName);
            Intent myInvestmentIntent = new Intent(MyActivity.this, MyInvestmentActivity.class);
            startActivity(myInvestmentIntent);
            }
            break;
        case R.id.my_project_layout:{
            DataReportManager.saveDataReport(Page.Page, Action.ActionMyProject, mPageName);
            Intent myProjectIntent = new Intent(MyActivity.this, MyProjectActivity.class);
            myProjectIntent.putExtra("type_key", 0);
            startActivity(myProjectIntent);
            }
            break;
        case R.id.account_management_layout:
            if (mUserInfo != null) {
                DataReportManager.saveDataReport(Page.Page, Action.ActionAccountManagement, mPageName);
                Intent accountManagerIntent = new Intent(MyActivity.this,
                        AccountManagerActivity.class);
                accountManagerIntent.putExtra("userinfo_key", mUserInfo);
                startActivity(accountManagerIntent);
            } else {
                intent = new Intent(MyActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.novice_help_layout:{
            Intent guideIntent = new Intent(MyActivity.this, GuideActivity.class);
            startActivity(guideIntent);
            }
            break;
        case R.id.setting_layout:{
            DataReportManager.saveDataReport(Page.Page, Action.ActionSetting, mPageName);
            Intent settingsIntent = new Intent(MyActivity.this, SettingActivity.class);
            startActivity(settingsIntent);
            }
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Builds decode options that shrink each dimension by inSampleSize. For example, 2 gives half
     * the width and half the height, a quarter of the pixels. It asks for a GC first and marks the
     * bitmap purgeable.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs on every resume, so a cover cropped earlier, or a cover file that has since
        // vanished, shows up whenever the screen returns.
        setCoverBg();
        
        String user_id = PreferenceUtils.getPrefString(this, "userid", "");
        String token = PreferenceUtils.getPrefString(this, "token", "");
        // Logged-out state: it drops any cached user, shows the login prompt, hides the user
        // details and resets the avatar. No request is sent.
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
            mUserInfo = null;
            mLoginMsgLayout.setVisibility(View.VISIBLE);
            mMineMsgValue.setVisibility(View.GONE);
            mPhotoView.setImageResource(R.drawable.ic_mine_avator_default);
            return;
        }
        
        // This activity is the listener, so the reply reaches onUserInfoFetched or onRequestError.
        GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(this);
        RequestManager.getInstance().sendRequest(mGetUserInfoRequest);
    }

    /**
     * If the stored path names an existing file, that image becomes the header background.
     * Otherwise the bundled picture0 is shown and the preference is cleared, so a missing file is
     * not tried again.
     */
    private void setCoverBg() {
        cover_path = PreferenceUtils.getPrefString(MyActivity.this, "cover_path", "");
        File mfile = new File(cover_path);
        if(mfile.exists()){
            mHeaderView.setBackgroundDrawable(Drawable.createFromPath(cover_path));
        }else{
            mHeaderView.setBackgroundResource(R.drawable.picture0);
            PreferenceUtils.setPrefString(MyActivity.this, "cover_path","");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Two presses within 2000 ms close the screen. For example, a press at 10000 with
        // mExitTime 0 gives a gap over 2000, so it shows the toast and records 10000. A press at
        // 11500 gives a gap of 1500, so it calls finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastUtils.showShort(this, R.string.pressed_again_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Do nothing for menu
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Back and menu are consumed here, so the superclass never handles them. Only other keys
        // reach super.onKeyDown.
        return true;
    }

    @Override
    public void onRequestError(RequestBase request) {

        // Only user-info failures show a toast. The login prompt is left as it was.
        if (request instanceof GetUserInfoRequest) {
            ToastUtils.showShort(this, R.string.load_data_failed);
        }
    }

    @Override
    public void onUserInfoFetched(GetUserInfoRequest request) {
        // Caches the reply for later clicks on account management and copies its type for the
        // wallet row.
        mUserInfo = request.repUserInfo;
        type = mUserInfo.type;
        
        mLoginMsgLayout.setVisibility(View.GONE);
        mMineMsgValue.setVisibility(View.VISIBLE);
        mUserId.setText(mUserInfo.phoneNumber);
        
        String nick = mUserInfo.nick;
        // An empty nickname, or the literal text "null", falls back to the phone number.
        if (TextUtils.isEmpty(nick) || "null".equals(nick)) {
            nick = mUserInfo.phoneNumber;
        }
        
        mNickName.setText("昵称："+nick);
        
        // The default avatar shows while loading, for an empty URL and on failure. The loaded
        // image is cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_mine_avator_default)
                .showImageForEmptyUri(R.drawable.ic_mine_avator_default)
                .showImageOnFail(R.drawable.ic_mine_avator_default)
                .cacheInMemory(true) 
                .cacheOnDisc(true)
                .build();
        
        ImageLoader.getInstance().displayImage(mUserInfo.userCover,
                mPhotoView, options);
        
        Log.d("glg", "mUserInfo id : " + mUserInfo.userId);
    }
    
    
    /**
     * 弹出更换封面框
     */
    public void ShowDialog() {
        // Index 0 is the camera and any other index is the album, as the listener below checks.
        String[] items = { "拍照", "手机相册" };
       EditSelectDialog  mEditSelectDialog = new EditSelectDialog(this);
       mEditSelectDialog.hideTitle();
       mEditSelectDialog.setItems(items, -2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The camera is only launched when existSDCard reports storage; otherwise a
                    // toast is shown.
                    if (PublicMethodUtils.existSDCard()) {
                        PublicMethodUtils.getImageFromTakePhoto(MyActivity.this);
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "没有存储卡！");
                    }
                } else {
                    PublicMethodUtils.getImageFromAlbum(MyActivity.this);
                }
            }
        });
       
       mEditSelectDialog.show();
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("glg", "requestCode : " + requestCode);
        // Album result: the chosen URI is sent to crop under a new UUID name. A cancelled pick,
        // null data or a null URI does nothing.
        if (requestCode == 1) {// 打开相册选择
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        signname = UUID.randomUUID().toString();
                        PublicMethodUtils.crop(selectedImage, MyActivity.this, signname, false);
                    }
                }
            }
            
        } else if (requestCode == 0) {// 打开相机拍摄
            if (resultCode == RESULT_OK) {
                // The camera result carries no URI in data, so the capture URI kept in
                // PublicMethodUtils.mCameraPhotoUri is cropped instead.
                if(PublicMethodUtils.mCameraPhotoUri != null){
                    signname = UUID.randomUUID().toString();
                    PublicMethodUtils.crop(PublicMethodUtils.mCameraPhotoUri, MyActivity.this, signname, false);
                }
            }
        } else if (requestCode == 2) {
            // Crop result: the cropped file's path is saved as the cover and the header is redrawn
            // at once, without waiting for the next resume.
            if (resultCode == RESULT_OK && PublicMethodUtils.mCropPhotoUri != null) {
                //保存裁剪完的图片地址
                PreferenceUtils.setPrefString(this, "cover_path", PublicMethodUtils.mCropPhotoUri.getPath());
                setCoverBg();
            }
        }

    }
    
}
