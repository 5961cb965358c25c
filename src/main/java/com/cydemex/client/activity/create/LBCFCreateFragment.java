/*
 * Form for creating a project with creation type 2. It has no transfer-proportion field. It binds
 * three spinners to WCApplication's shared lists and restores a draft stored under the preference
 * key "ZQ". It then either saves the form back there or sends a CreatProjectRequest. configureView
 * passes the loaded draft to initView before replacing a missing one with a new ProjectCreateInfo
 * of creatType 2. Both buttons lead into submitProject(int), and the outcome of a send arrives at
 * onRequestError or onCreatProjectFetched.
 */
package com.cydemex.client.activity.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.bean.FilterInfo;
import com.cydemex.client.bean.ProjectCreateInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.usrprj.CreatProjectRequest;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.NiceSpinner;

public class LBCFCreateFragment extends BaseFragment implements
		CreatProjectRequest.CreatProjectRequestListener {
	@ViewInject(R.id.submit_btn)
	private Button mSubmitBtn;
	@ViewInject(R.id.temporary_btn)
	private Button mTemporaryBtn;
	// 产品名称
	@ViewInject(R.id.product_name)
	private EditText mProductName;
	// 选择分类
	@ViewInject(R.id.select_class)
	private NiceSpinner mSelectClass;
	// 融资金额
	@ViewInject(R.id.financing_amount)
	private EditText mFinancingAmount;
	// 项目阶段
	@ViewInject(R.id.project_phase)
	private NiceSpinner mProjectPhase;
	// 融资天数
	@ViewInject(R.id.raise_the_number_of_days)
	private NiceSpinner mTaiseTheNumberOfDays;
	// 联系人
	@ViewInject(R.id.contacts)
	private EditText mContacts;
	// 手机号
	@ViewInject(R.id.phone_number)
	private EditText mPhoneNumber;
	// 项目简介
	@ViewInject(R.id.project_description)
	private EditText mProjectDescription;

	/**
	 * Operation codes passed to submitProject(int) by viewOnclick: TEM_SAVE stores the draft,
	 * SUBMIT validates the form and sends it.
	 */
	private static final int TEM_SAVE = 0;
	private static final int SUBMIT = 1;

	/**
	 * Tab name and id from the fragment arguments, defaulting to "" and 0 when no argument bundle
	 * was given.
	 */
	private String mTabName;
	private int mTabId;

	/**
	 * Draft under edit. After configureView it is either the object loaded from "ZQ" or a new one
	 * with creatType 2.
	 */
	private ProjectCreateInfo zqProject;

	/**
	 * Android Lifecycle
	 * **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPageName = getClass().getName();

		Bundle b = getArguments();
		mTabName = (b != null ? b.getString("name") : "");
		mTabId = (b != null ? b.getInt("id", 0) : 0);

		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_create_lbcf;
	}

	/**
	 * BaseFragment
	 * **/
	@Override
	protected void configureView(View rootView) {
		super.configureView(rootView);

		// 判断是否有存在的债权项目，有的话填充信息
		zqProject = (ProjectCreateInfo) PreferenceUtils.getObject(
				getActivity(), "ZQ",
				(ProjectCreateInfo) null);

		// 初始化设置
		initView(rootView,zqProject);
		
		// The null check follows initView, so a missing draft leaves the layout defaults on screen
		// while still giving TEM_SAVE an object to write into.
		if (zqProject == null) {
			zqProject = new ProjectCreateInfo();
			zqProject.creatType = 2;
		}
	}

	/**
	 * Spinners are bound only to shared lists that are loaded; draft values are then copied into
	 * the widgets.
	 */
	private void initView(View rootView,ProjectCreateInfo zqProject) {

		if (WCApplication.gfilterInfo != null) {
			mSelectClass.attachDataSource(WCApplication.gfilterInfo);
		}
		if (WCApplication.gxmjdInfo != null) {
			mProjectPhase.attachDataSource(WCApplication.gxmjdInfo);
		}
		if (WCApplication.gmjsjList != null) {
			mTaiseTheNumberOfDays.attachDataSource(WCApplication.gmjsjList);
		}

		if (zqProject != null) {
			mProductName.setText(zqProject.projName);
			mPhoneNumber.setText(zqProject.projLxrphone);
			mContacts.setText(zqProject.projLxr);
			// TEM_SAVE stores 0 for an empty amount, so 0 is shown as a blank field and 500 as
			// "500".
			mFinancingAmount
					.setText(zqProject.projRzje == 0 ? "" : zqProject.projRzje
							+ "");
			mProjectDescription.setText(zqProject.projXmjj);

			// A saved index is applied only while it is below the current list size; otherwise the
			// spinner keeps its default choice.
			if (WCApplication.gfilterInfo != null) {
				if (zqProject.projHylxIndex < WCApplication.gfilterInfo.size()) {
					mSelectClass.setSelectedIndex(zqProject.projHylxIndex);
				}
			}

			if (WCApplication.gxmjdInfo != null) {
				if (zqProject.projXmjdIndex < WCApplication.gxmjdInfo.size()) {
					mProjectPhase.setSelectedIndex(zqProject.projXmjdIndex);
				}
			}

			if (WCApplication.gmjsjList != null) {
				if (zqProject.projMjsjIndex < WCApplication.gmjsjList.size()) {
					mTaiseTheNumberOfDays
							.setSelectedIndex(zqProject.projMjsjIndex);
				}
			}
		}
	}

	/**
	 * View event
	 * **/

	@OnClick({ R.id.submit_btn, R.id.temporary_btn })
	private void viewOnclick(View v) {
		// Submitting needs both a stored userid and a token, or the login screen opens instead;
		// draft saving skips this check.
		if (v.getId() == R.id.submit_btn) {
			String user_id = PreferenceUtils.getPrefString(getActivity(),
					"userid", "");
			String token = PreferenceUtils.getPrefString(getActivity(), "token",
					"");
			if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
		}
		switch (v.getId()) {
		case R.id.submit_btn:
			submitProject(SUBMIT);
			break;
		case R.id.temporary_btn:
			submitProject(TEM_SAVE);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交项目
	 * **/
	private void submitProject(int opeareType) {
		// Each spinner's FilterInfo is taken by selected index only when its list exists and the
		// index is in range, and stays null otherwise. Null choices and empty text both fail the
		// SUBMIT check.
		String productName, phoneNumber, contacts, projectDescription, financingAmount;
		FilterInfo selectClass = null;
		FilterInfo taiseTheNumberOfDays = null, projectPhase = null;

		productName = mProductName.getText().toString();
		if (WCApplication.gfilterInfo != null) {
			if (mSelectClass.getSelectedIndex() < WCApplication.gfilterInfo
					.size()) {
				selectClass = WCApplication.gfilterInfo.get(mSelectClass
						.getSelectedIndex());
			}
		}

		if (WCApplication.gxmjdInfo != null) {
			if (mProjectPhase.getSelectedIndex() < WCApplication.gxmjdInfo
					.size()) {
				projectPhase = WCApplication.gxmjdInfo.get(mProjectPhase
						.getSelectedIndex());
			}
		}
		if (WCApplication.gmjsjList != null) {
			if (mTaiseTheNumberOfDays.getSelectedIndex() < WCApplication.gmjsjList
					.size()) {
				taiseTheNumberOfDays = WCApplication.gmjsjList
						.get(mTaiseTheNumberOfDays.getSelectedIndex());
			}
		}

		phoneNumber = mPhoneNumber.getText().toString();
		contacts = mContacts.getText().toString();
		financingAmount = mFinancingAmount.getText().toString();
		projectDescription = mProjectDescription.getText().toString();

		try {
			int  financingAmountValue = 0;

			// An empty amount parses as 0 for both operations, so for SUBMIT the emptiness check
			// below reports it. Text like "1e3" or "9999999999" throws NumberFormatException into
			// the catch.
			financingAmountValue = "".equals(financingAmount)? 0 : Integer.valueOf(financingAmount);

			if (opeareType == SUBMIT) {
				if (TextUtils.isEmpty(productName)
						|| selectClass == null
						|| projectPhase == null
						|| TextUtils.isEmpty(phoneNumber)
						|| TextUtils.isEmpty(contacts)
						|| TextUtils.isEmpty(financingAmount)
						|| taiseTheNumberOfDays == null
						|| TextUtils.isEmpty(projectDescription)) {

					ToastUtils.showShort(getActivity(), R.string.message_alert);
				} else {
					CreatProjectRequest mCreatProjectRequest = new CreatProjectRequest(
							this);
					// repCreatType, reqProjName, reqProjHylx, reqProjRzje,
					// reqProjXmjd, reqProjMjsj, reqProjLxr, reqProjLxrphone,
					// reqProjXmjj

					mCreatProjectRequest.repCreatType = 2;
					mCreatProjectRequest.reqProjName = productName;
					// Category and phase are sent as filterId turned into a string, while the
					// day-count field takes filterId directly.
					mCreatProjectRequest.reqProjHylx = selectClass.filterId + "";
					mCreatProjectRequest.reqProjRzje = financingAmountValue;
					mCreatProjectRequest.reqProjXmjd = projectPhase.filterId
							+ "";
					mCreatProjectRequest.reqProjMjsj = taiseTheNumberOfDays.filterId;
					mCreatProjectRequest.reqProjLxr = contacts;
					mCreatProjectRequest.reqProjLxrphone = phoneNumber;
					mCreatProjectRequest.reqProjXmjj = projectDescription;

					RequestManager.getInstance().sendRequest(
							mCreatProjectRequest);
				}
			} else if (opeareType == TEM_SAVE) {
				// 数据持久化
				zqProject.projName = productName;
				// Positions are stored as indexes so that initView can restore them with
				// setSelectedIndex.
				zqProject.projHylxIndex = mSelectClass.getSelectedIndex();
				zqProject.projRzje = financingAmountValue;
				zqProject.projXmjdIndex = mProjectPhase.getSelectedIndex();
				zqProject.projMjsjIndex = mTaiseTheNumberOfDays.getSelectedIndex();
				zqProject.projLxr = contacts;
				zqProject.projLxrphone = phoneNumber;
				zqProject.projXmjj = projectDescription;

				// Saved under "ZQ", the key configureView reads back; the returned boolean selects
				// the success or failure toast.
				boolean saveResult = PreferenceUtils.putObject(getActivity(),
						"ZQ", zqProject);

				if (saveResult) {
					ToastUtils.showShort(getActivity(),
							R.string.temporary_successful);
				} else {
					ToastUtils
							.showShort(getActivity(), R.string.temporary_failed);
				}
			}
		} catch (NumberFormatException e) {
			// Any parse failure, whether on submit or draft save, ends here with this toast.
			ToastUtils.showShort(getActivity(), "NumberFormatException");
		}

	}

	/**
	 * CreatProjectRequestListener
	 */
	@Override
	public void onRequestError(RequestBase request) {
		// Hides the progress indicator and reports failure; the typed fields remain.
		showProgress(false);
		ToastUtils.showShort(getActivity(), R.string.submit_failed);
	}

	@Override
	public void onCreatProjectFetched(CreatProjectRequest request) {
		// A successful send clears only the text fields; the spinner choices and the "ZQ" draft
		// are left unchanged.
		mProductName.setText("");
		mPhoneNumber.setText("");
		mContacts.setText("");
		mFinancingAmount.setText("");
		mProjectDescription.setText("");

		showProgress(false);
		ToastUtils.showShort(getActivity(), R.string.submit_successful);
	}
}
