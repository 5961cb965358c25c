/*
 * Form for creating a project with creation type 1. It binds three spinners to shared lists held
 * on WCApplication and restores a draft saved in preferences under the key "GQ". On a button tap
 * it either saves the form back to that draft or sends a CreatProjectRequest. configureView loads
 * the draft and hands it to initView before replacing a missing draft with a fresh
 * ProjectCreateInfo, so an empty form is shown and later draft saves still have an object to write
 * into. Spinner choices are kept in the draft as indexes but sent as the filterId of the chosen
 * FilterInfo.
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

public class EBCFCreateFragment extends BaseFragment implements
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
	// 出让比例
	@ViewInject(R.id.proportion)
	private EditText mProportion;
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
	 * Operation codes for submitProject(int): TEM_SAVE writes the draft to preferences without
	 * checks, SUBMIT validates the form and sends the request.
	 */
	private static final int TEM_SAVE = 0;
	private static final int SUBMIT = 1;

	/**
	 * Draft being edited. After configureView it is non-null, either loaded from "GQ" or new with
	 * creatType 1, and each TEM_SAVE overwrites its fields before storing it.
	 */
	private ProjectCreateInfo gqProject;

	/**
	 * Tab name and id come from the fragment arguments and default to "" and 0 when there is no
	 * argument bundle.
	 */
	private String mTabName;
	private int mTabId;

	/**
	 * Android Lifecycle
	 * **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mPageName is inherited from BaseFragment and is filled with this class's full name.
		mPageName = getClass().getName();

		Bundle b = getArguments();
		mTabName = (b != null ? b.getString("name") : "");
		mTabId = (b != null ? b.getInt("id", 0) : 0);

		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_create_ebcf;
	}

	/**
	 * BaseFragment
	 * **/
	@Override
	protected void configureView(View rootView) {
		super.configureView(rootView);
		// 判断是否有存在的股权项目，有的话填充信息
		gqProject = (ProjectCreateInfo) PreferenceUtils.getObject(
				getActivity(), "GQ",
				(ProjectCreateInfo) null);
		// 初始化填充数据
		initView(rootView,gqProject);
		
		// This check runs after initView, so with no saved draft the widgets keep their layout
		// defaults; the new object gives a later TEM_SAVE something to fill.
		if (gqProject == null) {
			gqProject = new ProjectCreateInfo();
			gqProject.creatType = 1;
		}
	}

	/**
	 * Each spinner is bound to its shared list only when that list is loaded, then the draft's
	 * values are copied into the widgets.
	 */
	private void initView(View rootView,ProjectCreateInfo gqProject) {
		
		if (WCApplication.gfilterInfo != null) {
			mSelectClass.attachDataSource(WCApplication.gfilterInfo);
		}
		if (WCApplication.gxmjdInfo != null) {
			mProjectPhase.attachDataSource(WCApplication.gxmjdInfo);
		}
		if (WCApplication.gmjsjList != null) {
			mTaiseTheNumberOfDays.attachDataSource(WCApplication.gmjsjList);
		}
		
		if (gqProject != null) {
			mProductName.setText(gqProject.projName);
			mPhoneNumber.setText(gqProject.projLxrphone);
			// TEM_SAVE stores 0 for an empty number field, so 0 is shown as a blank field; a
			// stored 20 shows as "20".
			mProportion
					.setText(gqProject.projXrbl == 0 ? "" : gqProject.projXrbl
							+ "");
			mContacts.setText(gqProject.projLxr);
			mFinancingAmount
					.setText(gqProject.projRzje == 0 ? "" : gqProject.projRzje
							+ "");
			mProjectDescription.setText(gqProject.projXmjj);

			if (WCApplication.gfilterInfo != null) {
				// A saved index is restored only if it is below the current list size, so a list
				// that has since shrunk leaves the spinner at its default choice.
				if (gqProject.projHylxIndex < WCApplication.gfilterInfo.size()) {
					mSelectClass.setSelectedIndex(gqProject.projHylxIndex);
				}
			}

			if (WCApplication.gxmjdInfo != null) {
				if (gqProject.projXmjdIndex < WCApplication.gxmjdInfo.size()) {
					mProjectPhase.setSelectedIndex(gqProject.projXmjdIndex);
				}
			}

			if (WCApplication.gmjsjList != null) {
				if (gqProject.projMjsjIndex < WCApplication.gmjsjList.size()) {
					mTaiseTheNumberOfDays
							.setSelectedIndex(gqProject.projMjsjIndex);
				}
			}
		}
	}

	/**
	 * View event
	 * **/

	@OnClick({ R.id.submit_btn, R.id.temporary_btn })
	private void viewOnclick(View v) {
		// Only submitting needs a stored userid and token; without either one the login screen
		// opens and nothing is sent, while saving a draft works without them.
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
			// The submit button goes through the no-argument submitProject, which names the first
			// missing text field in its own toast.
			submitProject();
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
	private void submitProject() {
		// The FilterInfo for each spinner is looked up by its selected index only when the shared
		// list exists and the index is in range; otherwise it stays null. Text fields are then
		// checked in form order, and the first empty one gets its own toast. A null spinner choice
		// gets the generic message_alert instead.
		String productName, phoneNumber, contacts, projectDescription, proportion, financingAmount;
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
		proportion = mProportion.getText().toString();
		financingAmount = mFinancingAmount.getText().toString();
		projectDescription = mProjectDescription.getText().toString();

		try {
			int proportionValue = 0, financingAmountValue = 0;

			// An empty field parses as 0 so that the emptiness checks below can name it. Text such
			// as "12.5" or "9999999999" makes Integer.valueOf throw NumberFormatException, which
			// jumps to the catch before any check runs.
			proportionValue = "".equals(proportion) ? 0 : Integer
					.valueOf(proportion);

			financingAmountValue = "".equals(financingAmount) ? 0 : Integer
					.valueOf(financingAmount);

			if (TextUtils.isEmpty(productName)) {
				ToastUtils.showShort(getActivity(), "请填写项目名称");
			} else if (TextUtils.isEmpty(financingAmount)) {
				ToastUtils.showShort(getActivity(), "请填写融资金额");
			} else if (TextUtils.isEmpty(proportion)) {
				ToastUtils.showShort(getActivity(), "请填写出让比例");
			} else if (TextUtils.isEmpty(contacts)) {
				ToastUtils.showShort(getActivity(), "请填写联系人");
			} else if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtils.showShort(getActivity(), "请填写联系人手机号码");
			} else if (TextUtils.isEmpty(projectDescription)) {
				ToastUtils.showShort(getActivity(), "请填写项目简介");
			} else if (selectClass == null || projectPhase == null
					|| taiseTheNumberOfDays == null) {
				ToastUtils.showShort(getActivity(), R.string.message_alert);
			} else {
				// The progress indicator shown here is hidden again by onRequestError or
				// onCreatProjectFetched.
				showProgress(true);
				CreatProjectRequest mCreatProjectRequest = new CreatProjectRequest(
						this);
				// repCreatType, reqProjName, reqProjHylx, reqProjRzje,
				// reqProjXmjd, reqProjMjsj, reqProjLxr, reqProjLxrphone,
				// reqProjXmjj,reqProjXrbl

				mCreatProjectRequest.repCreatType = 1;
				mCreatProjectRequest.reqProjName = productName;
				// Category and phase are sent as filterId turned into a string, while the
				// day-count field is assigned filterId directly.
				mCreatProjectRequest.reqProjHylx = selectClass.filterId + "";
				mCreatProjectRequest.reqProjRzje = financingAmountValue;
				mCreatProjectRequest.reqProjXmjd = projectPhase.filterId + "";
				mCreatProjectRequest.reqProjXrbl = proportionValue;
				mCreatProjectRequest.reqProjMjsj = taiseTheNumberOfDays.filterId;
				mCreatProjectRequest.reqProjLxr = contacts;
				mCreatProjectRequest.reqProjLxrphone = phoneNumber;
				mCreatProjectRequest.reqProjXmjj = projectDescription;

				RequestManager.getInstance()
						.sendRequest(mCreatProjectRequest);
			}
		} catch (NumberFormatException e) {
		}

	}

	/**
	 * 提交项目
	 * **/
	private void submitProject(int opeareType) {
		// Reads the form the same way as submitProject(), but opeareType chooses between sending
		// (SUBMIT) and saving a draft (TEM_SAVE). SUBMIT checks every field at once and shows only
		// message_alert. TEM_SAVE stores whatever is entered, including empty text and raw spinner
		// indexes.
		String productName, phoneNumber, contacts, projectDescription, proportion, financingAmount;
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
		proportion = mProportion.getText().toString();
		financingAmount = mFinancingAmount.getText().toString();
		projectDescription = mProjectDescription.getText().toString();

		try {
			int proportionValue = 0, financingAmountValue = 0;

			proportionValue = "".equals(proportion) ? 0 : Integer.valueOf(proportion);

			// An empty amount becomes 0 only for TEM_SAVE. For SUBMIT, Integer.valueOf("") throws
			// NumberFormatException and the catch shows message_alert. For example, "" with
			// TEM_SAVE gives 0, and "300" gives 300 for either type.
			financingAmountValue = opeareType == TEM_SAVE && "".equals(financingAmount) ? 0 : Integer.valueOf(financingAmount);

			if (opeareType == SUBMIT) {
				if (TextUtils.isEmpty(productName)
						|| selectClass == null
						|| projectPhase == null
						|| TextUtils.isEmpty(phoneNumber)
						|| TextUtils.isEmpty(contacts)
						|| TextUtils.isEmpty(proportion)
						|| TextUtils.isEmpty(financingAmount)
						|| taiseTheNumberOfDays == null
						|| TextUtils.isEmpty(projectDescription)) {

					ToastUtils.showShort(getActivity(), R.string.message_alert);
				} else {
					showProgress(true);

					CreatProjectRequest mCreatProjectRequest = new CreatProjectRequest(
							this);
					// repCreatType, reqProjName, reqProjHylx, reqProjRzje,
					// reqProjXmjd, reqProjMjsj, reqProjLxr, reqProjLxrphone,
					// reqProjXmjj,reqProjXrbl

					mCreatProjectRequest.repCreatType = 1;
					mCreatProjectRequest.reqProjName = productName;
					mCreatProjectRequest.reqProjHylx = selectClass.filterId + "";
					mCreatProjectRequest.reqProjRzje = financingAmountValue;
					mCreatProjectRequest.reqProjXmjd = projectPhase.filterId
							+ "";
					mCreatProjectRequest.reqProjXrbl = proportionValue;
					mCreatProjectRequest.reqProjMjsj = taiseTheNumberOfDays.filterId;
					mCreatProjectRequest.reqProjLxr = contacts;
					mCreatProjectRequest.reqProjLxrphone = phoneNumber;
					mCreatProjectRequest.reqProjXmjj = projectDescription;

					RequestManager.getInstance().sendRequest(
							mCreatProjectRequest);
				}
			} else if (opeareType == TEM_SAVE) {
				// 数据持久化
				gqProject.projName = productName;
				// Spinner positions are saved as indexes rather than filterIds so that initView
				// can restore them with setSelectedIndex against the same shared lists.
				gqProject.projHylxIndex = mSelectClass.getSelectedIndex();
				gqProject.projRzje = financingAmountValue;
				gqProject.projXmjdIndex = mProjectPhase.getSelectedIndex();
				gqProject.projXrbl = proportionValue;
				gqProject.projMjsjIndex = mTaiseTheNumberOfDays.getSelectedIndex();
				gqProject.projLxr = contacts;
				gqProject.projLxrphone = phoneNumber;
				gqProject.projXmjj = projectDescription;

				// The draft is written under "GQ", the key configureView reads on the next view
				// setup; the returned boolean picks the toast.
				boolean saveResult = PreferenceUtils.putObject(getActivity(),
						"GQ", gqProject);

				if (saveResult) {
					ToastUtils.showShort(getActivity(),
							R.string.temporary_successful);
				} else {
					ToastUtils
							.showShort(getActivity(), R.string.temporary_failed);
				}
			}
		} catch (NumberFormatException e) {
			// A parse failure shows temporary_failed for a draft save and message_alert for a
			// submit.
			ToastUtils.showShort(getActivity(), opeareType == TEM_SAVE
					? R.string.temporary_failed : R.string.message_alert);
		}
	}

	/**
	 * CreatProjectRequestListener
	 */
	@Override
	public void onRequestError(RequestBase request) {
		// Hides the progress indicator shown before sending; the form keeps what was typed.
		showProgress(false);
		ToastUtils.showShort(getActivity(), R.string.submit_failed);
	}

	@Override
	public void onCreatProjectFetched(CreatProjectRequest request) {
		// After a successful send, only the text fields are cleared; the spinner choices and the
		// stored "GQ" draft are left as they are.
		mProductName.setText("");
		mPhoneNumber.setText("");
		mProportion.setText("");
		mContacts.setText("");
		mFinancingAmount.setText("");
		mProjectDescription.setText("");

		showProgress(false);
		ToastUtils.showShort(getActivity(), R.string.submit_successful);
	}
}
