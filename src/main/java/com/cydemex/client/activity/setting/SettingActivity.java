/*
 * Settings menu that sends each row tap to an action. Most rows first log a data-report event
 * tagged with mPageName, then open another screen, show a toast, open the share view, or ask
 * before clearing the cache. Update checks go through UmengUpdateAgent with its automatic popup
 * turned off, so results arrive only at a listener. onCreate installs one listener, and tapping
 * the version row starts a forced check and replaces that listener. Cache clearing runs
 * DataCleanUtils.cleanCache on a worker thread, then posts back through mHandler to empty the
 * internal cache directory and show a toast on the main thread.
 */
package com.cydemex.client.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.ShareInfo;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.other.GetUpgradeRequest;
import com.cydemex.client.utils.DataCleanUtils;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.CydeMexAlertDialog;

import java.io.File;

/**
 * 用户设置
 *
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements GetUpgradeRequest.OnUpgradeListener {
	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;
	@ViewInject(R.id.title_center)
	private View mCenterLayout;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.notify_setting_layout)
	private RelativeLayout mNotifySettingLayout;
	@ViewInject(R.id.clear_cache_layout)
	private RelativeLayout mClearCacheLayout;
	@ViewInject(R.id.feedback_layout)
	private RelativeLayout mFeedbackLayout;
	@ViewInject(R.id.about_us_layout)
	private RelativeLayout mAboutUsLayout;
	@ViewInject(R.id.aecommend_to_friends_layout)
	private RelativeLayout mAecommendToFriendsLayout;
	@ViewInject(R.id.version_update_layout)
	private RelativeLayout mVersionUpdateLayout;
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * runnables posted to it run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One instance is reused; its fields are overwritten on every share tap before the share view
	 * is shown.
	 */
	private ShareInfo shareInfo = new ShareInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		initView();
		setUpdateListenner();
	}
	
	private void setUpdateListenner() {
		// Checks are allowed on any network. With the automatic popup off, the agent shows no
		// dialog itself, so the listener must call showUpdateDialog.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Progress is hidden whatever the status is. Codes other than 0, 1 and 3 match no
				// case and show nothing more.
				showProgress(false);
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
					break;
				case 1: // has no update
					ToastUtils.showShort(SettingActivity.this, "检查更新成功但是没数据");
					break;
				case 3:
					ToastUtils.showShort(SettingActivity.this, "检查更新失败");
					break;
				}
			}
		});
	}

	private void initView() {
		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.setting);
	}
	
	@OnClick({R.id.notify_setting_layout, R.id.clear_cache_layout, R.id.feedback_layout, 
			R.id.about_us_layout, R.id.aecommend_to_friends_layout, R.id.version_update_layout, R.id.title_left})
	private void viewOnclick(View v) {
		switch(v.getId()) {
		case R.id.notify_setting_layout:
			// This row only shows a toast with the notify_setting text and opens no screen.
			DataReportManager.saveDataReport(DataReportManager.Page.Page,
					DataReportManager.Action.ActionNotifySetting, mPageName);
			ToastUtils.showShort(this, R.string.notify_setting);
			break;
		case R.id.clear_cache_layout:
			// The event is logged and cleaning starts only on the positive button; the negative
			// button has a null listener and just closes the dialog.
			CydeMexAlertDialog.Builder builder = new CydeMexAlertDialog.Builder(this);
			builder.setMessage("确定要清除缓存？")
			   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   DataReportManager.saveDataReport(DataReportManager.Page.Page,
								DataReportManager.Action.ActionCleanCache, mPageName);
					   // The worker thread runs cleanCache first, so the internal cache deletion
					   // and the toast posted afterwards run only once it has returned.
					   new Thread(new Runnable() {
						
						@Override
						public void run() {
							DataCleanUtils.cleanCache(SettingActivity.this);
							//跑在子线程里面非常耗时，主线程里面不能太耗时
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Runs on the main thread through mHandler, because the toast
									// must be shown from a looper thread.
									cleanInternalCache(SettingActivity.this);
									ToastUtils.showShort(SettingActivity.this, "清除完成");
								}
							});
						}
					}).start();
				   }
			   })
			   .setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.feedback_layout:
			DataReportManager.saveDataReport(DataReportManager.Page.Page,
					DataReportManager.Action.ActionFeedback, mPageName);
			// The intent is built with the application context and started from this activity, so
			// the new screen joins this task.
			startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
			break;
		case R.id.about_us_layout:
			DataReportManager.saveDataReport(DataReportManager.Page.Page,
					DataReportManager.Action.ActionAboutUs, mPageName);
			startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
			break;
		case R.id.aecommend_to_friends_layout:
			DataReportManager.saveDataReport(DataReportManager.Page.Page,
					DataReportManager.Action.ActionShareApp, mPageName);
			// Title, content and target URL are set right before the share view is shown.
			shareInfo.title = "示例平台";
			shareInfo.content = "示例平台-中国文化创意企业众筹平台 http://share.example/info/share";
			shareInfo.desUrl = "http://share.example/info/share";
			showShareView(shareInfo);
			break;
		case R.id.version_update_layout:
			// The progress shown here is hidden by whichever listener is registered when the check
			// result comes back.
			showProgress(true);
			UmengUpdateAgent.forceUpdate(this);
			  // This listener is set right after the check starts and stays for later checks.
			  // Unlike the one installed in onCreate, it reports every failed check.
			  UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				  @Override
				  public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					  showProgress(false);
					  switch (updateStatus) {
					  case 1: // has no update
						  Toast.makeText(SettingActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
						  break;
					  case 0: // has update
						  UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
						  break;
					  default:
						  ToastUtils.showShort(SettingActivity.this, "检查更新失败");
						  break;
					  }
				  }
			  });
			break;
		case R.id.title_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		// This callback only shows a toast and leaves any progress indicator as it is.
		ToastUtils.showShort(this, "检查更新失败");
	}

	@Override
	public void onUpgrade(GetUpgradeRequest request) {
		// This callback only shows a toast and does not read any field of the request.
		ToastUtils.showShort(this, "检查更新成功但是没数据");
	}
	
	/**
	  * 如果缓存的目录是：/data/data/PACKAGE_NAME/cache，则此方法用来清空内部缓存
	  *
	  * @param context
	  */
	 public static void cleanInternalCache(Context context) {
	     // getCacheDir is the app's private internal cache directory; only its direct children are
	     // touched.
	     deleteFilesByDirectory(context.getCacheDir()); 
	              
	 }
	 
	 /** 
	  * 删除方法
	  * 这里只会删除某个文件夹下的文件，
	  * 如果传入的directory是个文件，将不做处理
	  * @param directory 文件目录 
	  */
	 private static void deleteFilesByDirectory(File directory){
	     // A null directory, a missing path or a plain file makes this return without deleting
	     // anything.
	     if (directory != null && directory.exists() && directory.isDirectory())
	     {
	         for (File item : directory.listFiles())
	         {
	                 // File.delete removes a subdirectory only when it is empty, so folders that
	                 // still hold files stay in place along with their contents.
	                 item.delete();
	         }
	     }
	}
}
