/*
 * Runs the company real-name authentication form, which can switch between a new layout (credit
 * code, business license, permit account) and an old one (industry number, license copy,
 * organization code, tax certificate). Tapping an image slot records the slot number in i and a
 * random name in signname, then opens a camera-or-album dialog. onActivityResult crops the picked
 * image, shrinks and rewrites it, shows it in the slot, and uploads it with flag i. Upload
 * callbacks store the returned image ids and progress per slot, and submitCompanyInfo checks those
 * ids before sending the authentication request.
 */
package com.cydemex.client.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.img.UploadAuthImgRequest;
import com.cydemex.client.request.user.auth.RealNameAuthCompanyRequest;
import com.cydemex.client.utils.EditSelectDialog;
import com.cydemex.client.utils.ImageUtils;
import com.cydemex.client.utils.PublicMethodUtils;
import com.cydemex.client.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 企业实名认证
 * 
 */
@ContentView(R.layout.activitycompanycertification)
public class CompanyAuthenticationActivity extends BaseActivity implements View.OnClickListener,
		UploadAuthImgRequest.UploadAuthImgRequestListener, RealNameAuthCompanyRequest.OnRealNameAuthPersonListener {
	@ViewInject(R.id.title_center)
	private View mCenterLayout;
	@ViewInject(R.id.title_right_tv)
	private TextView mTitleRightTv;
	@ViewInject(R.id.title_text)
	private TextView mCenterTextView;
	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;

	@ViewInject(R.id.iv_old_license_copy)
	private ImageView iv_old_license_copy;
	@ViewInject(R.id.iv_old_ognize_code)
	private ImageView iv_old_ognize_code;
	@ViewInject(R.id.iv_old_tax)
	private ImageView iv_old_tax;
	@ViewInject(R.id.iv_new_old_permit_account)
	private ImageView iv_new_old_permit_account;
	@ViewInject(R.id.iv_new_license)
	private ImageView iv_new_license;

	@ViewInject(R.id.rl_old_license_copy)
	private RelativeLayout rl_old_license_copy;
	@ViewInject(R.id.rl_old_ognize_code)
	private RelativeLayout rl_old_ognize_code;
	@ViewInject(R.id.rl_old_tax)
	private RelativeLayout rl_old_tax;
	@ViewInject(R.id.rl_new_old_permit_account)
	private RelativeLayout rl_new_old_permit_account;
	@ViewInject(R.id.rl_new_license)
	private RelativeLayout rl_new_license;

	@ViewInject(R.id.ll_new_creditnum)
	private LinearLayout ll_new_creditnum;
	@ViewInject(R.id.ll_old_industry_numb)
	private LinearLayout ll_old_industry_numb;
	/**
	 * Slot number (1 to 5) of the image view last tapped; it is read when the crop result arrives
	 * and is sent as the upload flag. It stays 0 until the first tap.
	 */
	private int i = 0;
	/**
	 * Random name set before each pick and handed to PublicMethodUtils.crop; it is reset to ""
	 * once a crop result has been handled.
	 */
	private String signname = "";
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.et_personauthenname)
	private EditText et_personauthenname;
	@ViewInject(R.id.et_old_industry_numb)
	private EditText et_old_industry_numb;
	@ViewInject(R.id.et_new_creditnum)
	private EditText et_new_creditnum;

	@ViewInject(R.id.tv_process_old_license_copy)
	private TextView tv_process_old_license_copy;
	@ViewInject(R.id.tv_process_old_ognize_code)
	private TextView tv_process_old_ognize_code;
	@ViewInject(R.id.tv_process_old_tax)
	private TextView tv_process_old_tax;
	@ViewInject(R.id.tv_process_new_old_permit_account)
	private TextView tv_process_new_old_permit_account;
	@ViewInject(R.id.tv_process_new_license)
	private TextView tv_process_new_license;

	/**
	 * Target view for the cropped image, chosen by SwitchSelectView from i; if i matches no case
	 * it keeps its previous value, which is null at first, so no upload happens.
	 */
	private ImageView view;
	/**
	 * Starts true, so the new layout is the one validated and sent until the title toggle is
	 * tapped.
	 */
	private boolean isNewVersion = true;
	private String reqUname;

	/**
	 * Server image ids per slot (1 new license, 2 permit account, 3 old license copy, 4
	 * organization code, 5 tax), filled by onUploadImgFetched; an empty value means that slot has
	 * not been uploaded.
	 */
	private String reqImg1 = "";
	private String reqImg2 = "";
	private String reqImg3 = "";
	private String reqImg4 = "";
	private String reqImg5 = "";

	/**
	 * Last progress value reported for each slot, read by refreshUI; 0 means nothing has been
	 * reported yet.
	 */
	private long transferedBytes1;
	private long transferedBytes2;
	private long transferedBytes3;
	private long transferedBytes4;
	private long transferedBytes5;

	private TextView tv_current_process;

	/**
	 * Created with the activity, so runnables posted from transferred run on this handler's thread
	 * and can touch views.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		initView();
	}

	private void initView() {
		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		mTitleRightTv.setVisibility(View.VISIBLE);
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterLayout.setVisibility(View.GONE);
		mCenterTextView.setText(R.string.personalcertificate2);
		mTitleRightTv.setText(R.string.confirm);
		mTitleRightTv.setText("旧版");
		// The right title text names the layout the tap switches to, so it reads "旧版" while the
		// new layout is shown. The permit-account slot is never hidden, because both layouts use
		// it.
		mTitleRightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isNewVersion = !isNewVersion;
				if (isNewVersion) {
					mTitleRightTv.setText("旧版");
					ll_new_creditnum.setVisibility(View.VISIBLE);
					ll_old_industry_numb.setVisibility(View.GONE);
					rl_new_license.setVisibility(View.VISIBLE);
					rl_old_license_copy.setVisibility(View.GONE);
					rl_old_ognize_code.setVisibility(View.GONE);
					rl_old_tax.setVisibility(View.GONE);
				} else {
					mTitleRightTv.setText("新版");
					ll_new_creditnum.setVisibility(View.GONE);
					ll_old_industry_numb.setVisibility(View.VISIBLE);
					rl_new_license.setVisibility(View.GONE);
					rl_old_license_copy.setVisibility(View.VISIBLE);
					rl_old_ognize_code.setVisibility(View.VISIBLE);
					rl_old_tax.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@OnClick({ R.id.bt_submit, R.id.title_left,

	R.id.iv_old_license_copy, R.id.iv_old_ognize_code, R.id.iv_old_tax,
			R.id.iv_new_old_permit_account, R.id.iv_new_license })
	@Override
	public void onClick(View v) {
		// Each image case stores its slot number and a fresh signname before the picker dialog
		// opens, so the later crop result can be matched to the right view.
		switch (v.getId()) {
		case R.id.bt_submit:
			submitCompanyInfo();
			break;
		case R.id.title_left:
			finish();
			break;

		case R.id.iv_old_license_copy:
			i = 3;
			setSignname(UUID.randomUUID().toString());
			ShowDialog();
			break;

		case R.id.iv_old_ognize_code:
			i = 4;
			setSignname(UUID.randomUUID().toString());
			ShowDialog();
			break;

		case R.id.iv_old_tax:
			i = 5;
			setSignname(UUID.randomUUID().toString());
			ShowDialog();
			break;

		// This order still works because show() does not block: the choice and the crop result
		// come back later, after i is already 2.
		case R.id.iv_new_old_permit_account:
			ShowDialog();
			setSignname(UUID.randomUUID().toString());
			i = 2;
			break;

		case R.id.iv_new_license:
			i = 1;
			setSignname(UUID.randomUUID().toString());
			ShowDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in on-screen order and stop at the first missing item with a toast. Only the
	 * fields and images of the layout currently shown are checked.
	 */
	private void submitCompanyInfo() {
		reqUname = et_personauthenname.getText().toString();
		if (TextUtils.isEmpty(reqUname)) {
			ToastUtils.showShort(this, R.string.please_input_company_name);
			return;
		}
		String reqIccard;
		if (isNewVersion) {
			reqIccard = et_new_creditnum.getText().toString();
			if (TextUtils.isEmpty(reqIccard)) {
				ToastUtils.showShort(this, R.string.please_input_credit_code);
				return;
			}

			if (TextUtils.isEmpty(reqImg1)) {
				ToastUtils.showShort(this, R.string.please_upload_license);
				return;
			}
			if (TextUtils.isEmpty(reqImg2)) {
				ToastUtils.showShort(this, R.string.please_upload_permit_account);
				return;
			}
		} else {
			reqIccard = et_old_industry_numb.getText().toString();
			if (TextUtils.isEmpty(reqIccard)) {
				ToastUtils.showShort(this, R.string.please_input_industry_numb);
				return;
			}
			if (TextUtils.isEmpty(reqImg3)) {
				ToastUtils.showShort(this, R.string.please_upload_license_copy);
				return;
			}
			if (TextUtils.isEmpty(reqImg4)) {
				ToastUtils.showShort(this, R.string.please_upload_orgnize);
				return;
			}
			if (TextUtils.isEmpty(reqImg5)) {
				ToastUtils.showShort(this, R.string.please_upload_tax);
				return;
			}
		}

		RealNameAuthCompanyRequest mAuthCompanyRequest = new RealNameAuthCompanyRequest(this);
		mAuthCompanyRequest.reqUname = reqUname;
		mAuthCompanyRequest.reqIccard = reqIccard;

		// The server request always has four image fields. In the new layout the last two are sent
		// empty; in the old layout the slots are shifted: license copy to 1, permit account to 2,
		// organization code to 3, tax to 4.
		if (isNewVersion) {
			mAuthCompanyRequest.reqImg1 = reqImg1;
			mAuthCompanyRequest.reqImg2 = reqImg2;
			mAuthCompanyRequest.reqImg3 = "";
			mAuthCompanyRequest.reqImg4 = "";
		} else {
			mAuthCompanyRequest.reqImg1 = reqImg3;
			mAuthCompanyRequest.reqImg2 = reqImg2;
			mAuthCompanyRequest.reqImg3 = reqImg4;
			mAuthCompanyRequest.reqImg4 = reqImg5;
		}

		// The progress indicator is hidden again in onRealNameAuthPerson or onRequestError.
		showProgress(true);
		RequestManager.getInstance().sendRequest(mAuthCompanyRequest);
	}

	public void ShowDialog() {
		String[] items = { "拍照", "手机相册" };
		EditSelectDialog dialog = new EditSelectDialog(this);

		dialog.hideTitle();
		dialog.setItems(items, -2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the camera, which needs external storage; every other index goes to
				// the album picker.
				if (which == 0)// 拍照
				{
					if (PublicMethodUtils.existSDCard()) {
						PublicMethodUtils.getImageFromTakePhoto(CompanyAuthenticationActivity.this);

					} else {
						ToastUtils.showShort(getApplicationContext(), "没有存储卡！");
					}
				} else // 从手机相册选择
				{
					PublicMethodUtils.getImageFromAlbum(CompanyAuthenticationActivity.this);
				}
			}
		});
		
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 (album) and 0 (camera) both lead to a crop of the picked image. Code 2
		// carries the crop result, whose file is read from PublicMethodUtils.mCropPhotoUri.
		if (requestCode == 1)// 从本地选择图片
		{
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					PublicMethodUtils.crop(selectedImage, this, getSignname(), false);

				}
			}
		} else if (requestCode == 0)// 拍照获取图片
		{
			if (resultCode == RESULT_OK) {
				if (PublicMethodUtils.mCameraPhotoUri != null) {
					PublicMethodUtils.crop(PublicMethodUtils.mCameraPhotoUri, this, getSignname(), false);
				}
			}
		} else if (requestCode == 2) {
			if (data != null) {
				// Resolves which slot's view gets the image, based on the i value set when the
				// slot was tapped.
				SwitchSelectView();
				if (view!=null) {
					Uri photoUri = PublicMethodUtils.mCropPhotoUri;
					
					String path = photoUri.getPath();
					File file = new File(path);
					// Decodes the cropped file through ImageUtils.getBitmapExactly with 500 by
					// 500, then writes it back over the same file as JPEG at quality 100, so the
					// upload sends the resized version.
					Bitmap bmp = ImageUtils.getBitmapExactly(path, 500, 500);
					
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(file);
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					// The image is shown from the rewritten file. Because the options below
					// disable caching, each display decodes the file again.
					ImageLoader.getInstance().displayImage(photoUri + "", view, options);
					setSignname("");

					UploadAuthImgRequest mImgRequest = new UploadAuthImgRequest(this);
					mImgRequest.reqImg = file;
					// The flag comes back in onUploadImgFetched and transferred, which is how
					// results and progress find their slot.
					mImgRequest.flag = i;
					RequestManager.getInstance().sendRequest(mImgRequest);
				}
			}
		}
	}

	/**
	 * Memory and disc caching are off and RGB_565 is used. The default avatar drawable appears
	 * while loading, for an empty URI and on failure.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
			.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_mine_avator_default)
			.showImageForEmptyUri(R.drawable.ic_mine_avator_default).showImageOnFail(R.drawable.ic_mine_avator_default)
			.displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * @Description: 图片选择后，根据所选的图片，显示放在对应的位置
	 */
	private void SwitchSelectView() {
		// Mapping shared with onUploadImgFetched and transferred: 1 new license, 2 permit account,
		// 3 old license copy, 4 organization code, 5 tax.
		switch (i) {

		case 1:
			view = iv_new_license;
			break;
		case 2:
			view = iv_new_old_permit_account;
			break;
		case 3:
			view = iv_old_license_copy;
			break;
		case 4:
			view = iv_old_ognize_code;
			break;
		case 5:
			view = iv_old_tax;
			break;

		}
	}

	public String getSignname() {
		return signname;
	}

	public void setSignname(String signname) {
		this.signname = signname;
	}

	@Override
	public void onRequestError(RequestBase request) {
		showProgress(false);
		ToastUtils.showShort(this, R.string.authorfailed);
	}

	@Override
	public void onRealNameAuthPerson(RealNameAuthCompanyRequest request) {
		showProgress(false);
		int res = request.repResult;
		switch (res) {
		case 0:
			ToastUtils.showShort(this, R.string.authorsuc);
			break;
		case 1:
			ToastUtils.showShort(this, R.string.authorfailed);
			break;
		}

		Intent intent = new Intent(getApplicationContext(), CompanyInvestorAuthenticationActivity.class);
		intent.putExtra("name", reqUname);
		intent.putExtra("status", "" + res);
		startActivity(intent);
		finish();
	}

	@Override
	public void onUploadImgFetched(UploadAuthImgRequest request, int flag) {
		String imgId = request.repImgId;
		switch (flag) {
		case 1:
			reqImg1 = imgId;
			break;
		case 2:
			reqImg2 = imgId;
			break;
		case 3:
			reqImg3 = imgId;
			break;
		case 4:
			reqImg4 = imgId;
			break;
		case 5:
			reqImg5 = imgId;
			break;
		}
	}

	@Override
	public void transferred(final long transferedBytes, final int flag) {
		// The work is posted to mHandler so that field writes and view updates happen on the
		// handler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				switch (flag) {
				case 1:
					tv_current_process = tv_process_new_license;
					transferedBytes1 = transferedBytes;
					break;
				case 2:
					tv_current_process = tv_process_new_old_permit_account;
					transferedBytes2 = transferedBytes;
					break;
				case 3:
					tv_current_process = tv_process_old_license_copy;
					transferedBytes3 = transferedBytes;
					break;
				case 4:
					tv_current_process = tv_process_old_ognize_code;
					transferedBytes4 = transferedBytes;
					break;
				case 5:
					tv_current_process = tv_process_old_tax;
					transferedBytes5 = transferedBytes;
					break;
				}

				// The value is shown as a percentage: 42 shows "(42%)", while 100, or any value of
				// 0 or less, shows "(上传完成)". The label is made visible only on the percentage
				// branch.
				if (transferedBytes > 0 && transferedBytes < 100) {
					tv_current_process.setVisibility(View.VISIBLE);
					tv_current_process.setText("(" + transferedBytes + "%)");
				} else {
					tv_current_process.setText("(上传完成)");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		refreshUI();
		super.onResume();
	}

	private void refreshUI() {
		// Slots still at 0 are left unchanged. Otherwise the same rule as transferred applies:
		// below 100 shows the percentage, anything else shows "(上传完成)".
		if (transferedBytes1 > 0) {
			if (transferedBytes1 < 100) {
				tv_process_new_license.setText("(" + transferedBytes1 + "%)");
			} else {
				tv_process_new_license.setText("(上传完成)");
			}
		}
		if (transferedBytes2 > 0) {
			if (transferedBytes2 < 100) {
				tv_process_new_old_permit_account.setText("(" + transferedBytes2 + "%)");
			} else {
				tv_process_new_old_permit_account.setText("(上传完成)");
			}
		}
		if (transferedBytes3 > 0) {
			if (transferedBytes3 < 100) {
				tv_process_old_license_copy.setText("(" + transferedBytes3 + "%)");
			} else {
				tv_process_old_license_copy.setText("(上传完成)");
			}
		}
		if (transferedBytes4 > 0) {
			if (transferedBytes4 < 100) {
				tv_process_old_ognize_code.setText("(" + transferedBytes4 + "%)");
			} else {
				tv_process_old_ognize_code.setText("(上传完成)");
			}
		}
		if (transferedBytes5 > 0) {
			if (transferedBytes5 < 100) {
				tv_process_old_tax.setText("(" + transferedBytes5 + "%)");
			} else {
				tv_process_old_tax.setText("(上传完成)");
			}
		}
	}
}
