/*
 * Collects a project-creation form: name, amount, contact, phone, description, and three spinner
 * choices drawn from application-wide lists held in WCApplication. The form can be saved as a
 * local draft under the preference key "HB" or sent as a CreatProjectRequest. On view setup the
 * draft is loaded and prefills the form; if none exists, a new one with creatType 3 takes its
 * place. Sending needs a stored user id and token, otherwise the login screen opens instead. The
 * request calls back into this fragment, which hides progress and shows a toast, and on success
 * clears the text fields.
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

public class RECFCreateFragment extends BaseFragment implements CreatProjectRequest.CreatProjectRequestListener {
	@ViewInject(R.id.product_name)
    private EditText mProductName;
    @ViewInject(R.id.select_class)
    private NiceSpinner mSelectClass;
	@ViewInject(R.id.project_phase)
    private NiceSpinner mProjectPhase;
	@ViewInject(R.id.financing_amount)
    private EditText mFinancingAmount;
	@ViewInject(R.id.raise_the_number_of_days)
    private NiceSpinner mTaiseTheNumberOfDays;
	@ViewInject(R.id.contacts)
    private EditText mContacts;
	@ViewInject(R.id.phone_number)
    private EditText mPhoneNumber;
	@ViewInject(R.id.project_description)
    private EditText mProjectDescription;
	@ViewInject(R.id.temporary_btn)
    private Button mTemporaryBtn;
	@ViewInject(R.id.submit_btn)
    private Button mSubmitBtn;
	/**
	 * Tab name and id come from the "name" and "id" arguments and fall back to "" and 0 when no
	 * arguments were given.
	 */
	private String mTabName;
    private int mTabId;
    /**
     * Operation codes for submitProject(int): 0 saves a draft and 1 sends the form.
     */
    private static final int TEM_SAVE = 0;
    private static final int SUBMIT = 1;
    /**
     * Draft shared by configureView, initView and the draft-save path; configureView makes sure it
     * is non-null before any button can be clicked.
     */
    private ProjectCreateInfo  hbProject;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page name is this fragment's fully qualified class name, set before the base
        // onCreate runs.
        mPageName = this.getClass().getName();
        Bundle args = getArguments();
        mTabName = args != null ? args.getString("name") : "";
        mTabId = args != null ? args.getInt("id", 0) : 0;
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_create_recf;
    }

    @Override
    protected void configureView(View rootView) {
        super.configureView(rootView);
        // The saved draft is passed to initView before any fallback is created, so with no draft
        // only the spinners get data and the text fields stay empty.
        hbProject = (ProjectCreateInfo) PreferenceUtils.getObject(getActivity(), "HB", null);
        initView(rootView, hbProject);
        if (hbProject == null) {
        	// The fresh instance is the one the draft-save path fills in, so the next save writes
        	// a draft with creatType 3.
        	hbProject = new ProjectCreateInfo();
        	hbProject.creatType = 3;
        }
    }
    
    /**
     * Spinners get their data lists first, because restoring a selected index only makes sense
     * once the matching list is attached.
     */
    private void initView(View rootView, ProjectCreateInfo hbProject){
    	if(WCApplication.gfilterInfo != null){
    		mSelectClass.attachDataSource(WCApplication.gfilterInfo);
    	}
    	if(WCApplication.gxmjdInfo != null){
    		mProjectPhase.attachDataSource(WCApplication.gxmjdInfo);
    	}
    	if(WCApplication.gmjsjList != null){
    		mTaiseTheNumberOfDays.attachDataSource(WCApplication.gmjsjList);
    	}
    	if (hbProject != null) {
    		mProductName.setText(hbProject.projName);
    		mPhoneNumber.setText(hbProject.projLxrphone);
    		mContacts.setText(hbProject.projLxr);
    		// An amount of 0 shows as an empty field, so a draft saved with a blank amount reopens
    		// blank instead of showing "0".
    		mFinancingAmount.setText(hbProject.projRzje == 0 ? "" : hbProject.projRzje + "");
    		mProjectDescription.setText(hbProject.projXmjj);
    		// Only the upper bound is checked, and a stored index picks whatever item now sits at
    		// that position, so a reordered list restores a different choice.
    		if (WCApplication.gfilterInfo != null && hbProject.projHylxIndex < WCApplication.gfilterInfo.size()) {
    			mSelectClass.setSelectedIndex(hbProject.projHylxIndex);
    		}
    		if (WCApplication.gxmjdInfo != null && hbProject.projXmjdIndex < WCApplication.gxmjdInfo.size()) {
    			mProjectPhase.setSelectedIndex(hbProject.projXmjdIndex);
    		}
    		if (WCApplication.gmjsjList != null && hbProject.projMjsjIndex < WCApplication.gmjsjList.size()) {
    			mTaiseTheNumberOfDays.setSelectedIndex(hbProject.projMjsjIndex);
    		}
    	}
    }
    
    @OnClick({R.id.temporary_btn, R.id.submit_btn})
    private void viewOnclick(View v) {
    	// The login check applies only to sending; saving a draft works without a stored user id
    	// or token.
    	if (v.getId() == R.id.submit_btn) {
    		String user_id=PreferenceUtils.getPrefString(getActivity(), "userid", "");
        	String token=PreferenceUtils.getPrefString(getActivity(), "token", "");
    		if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
            	Intent intent = new Intent(getActivity(), LoginActivity.class);
        	    startActivity(intent);            	
            	return;
            }
    	}
    	switch(v.getId()) {
	    	case R.id.submit_btn:
	    		// Submit goes to the no-argument overload, which validates each field in turn,
	    		// while the draft button goes to the int overload with TEM_SAVE.
	    		submitProject();
	    		break;
	    	case R.id.temporary_btn:
	    		submitProject(TEM_SAVE);
	    		break;
	    	default:
	    		break;
    	}
    }
    
    private void submitProject() {
    	String productName = mProductName.getText().toString();
    	FilterInfo selectClass = null;
    	FilterInfo projectPhase = null;
    	FilterInfo taiseTheNumberOfDays = null;
    	// A selection turns into a FilterInfo only when the list exists and the index is inside
    	// it; otherwise it stays null and blocks sending further down.
    	if (WCApplication.gfilterInfo != null && mSelectClass.getSelectedIndex() < WCApplication.gfilterInfo.size()) {
			selectClass = WCApplication.gfilterInfo.get(mSelectClass.getSelectedIndex());
		}
		if (WCApplication.gxmjdInfo != null && mProjectPhase.getSelectedIndex() < WCApplication.gxmjdInfo.size()) {
			projectPhase = WCApplication.gxmjdInfo.get(mProjectPhase.getSelectedIndex());
		}
		if (WCApplication.gmjsjList != null && mTaiseTheNumberOfDays.getSelectedIndex() < WCApplication.gmjsjList.size()) {
			taiseTheNumberOfDays = WCApplication.gmjsjList.get(mTaiseTheNumberOfDays.getSelectedIndex());
		}
        
    	
    	String phoneNumber = mPhoneNumber.getText().toString();
    	String contacts = mContacts.getText().toString();
    	String financingAmount = mFinancingAmount.getText().toString();
    	
    	String projectDescription = mProjectDescription.getText().toString();
    	try{
    		int nProjectRzje = 0;
        		// The amount is parsed before any validation, so a value such as "12.5" or
        		// "3000000000" (beyond int range) throws NumberFormatException and shows that
        		// toast even if other fields are empty, while a blank amount parses to 0 and is
        		// reported by the check below.
        		if("".equals(financingAmount)){
        			nProjectRzje =0;
        		}else{
        			nProjectRzje = Integer.valueOf(financingAmount);
        		}
    		// Checks run in order (name, amount, contact, phone, description, then the three
    		// spinners), and only the first missing item is reported.
    		if(TextUtils.isEmpty( productName)){
    			ToastUtils.showShort(getActivity(), "请填写项目名称");
    		}
    		else 
    		if(TextUtils.isEmpty( financingAmount )){
    			ToastUtils.showShort(getActivity(), "请填写融资金额");
    		}
    		else 
    		if(TextUtils.isEmpty( contacts )){
    			ToastUtils.showShort(getActivity(), "请填写联系人");
    		}else
        	if(TextUtils.isEmpty( phoneNumber )){
        		ToastUtils.showShort(getActivity(), "请填写联系人手机号码");
			}else
			if(TextUtils.isEmpty( projectDescription )){
				ToastUtils.showShort(getActivity(), "请填写项目简介");
			}else
			if(selectClass == null || projectPhase == null || taiseTheNumberOfDays == null){
				ToastUtils.showShort(getActivity(), R.string.message_alert);
			}else{
				CreatProjectRequest mCreatProjectRequest = new CreatProjectRequest(this);
				mCreatProjectRequest.repCreatType = 3;
				mCreatProjectRequest.reqProjName = productName;
				// Industry and phase ids are sent as strings built by appending "", while the
				// raising-period id is passed unchanged.
				mCreatProjectRequest.reqProjHylx = selectClass.filterId + "";
				mCreatProjectRequest.reqProjRzje = nProjectRzje;
				mCreatProjectRequest.reqProjXmjd = projectPhase.filterId + "";
				mCreatProjectRequest.reqProjMjsj = taiseTheNumberOfDays.filterId;
				mCreatProjectRequest.reqProjLxr = contacts;
				mCreatProjectRequest.reqProjLxrphone = phoneNumber;
				mCreatProjectRequest.reqProjXmjj = projectDescription;
				RequestManager.getInstance().sendRequest(mCreatProjectRequest);
			}
    	}catch(NumberFormatException e){
    		ToastUtils.showShort(getActivity(), "NumberFormatException");
    	}
    }
    
    private void submitProject(int opeareType) {
    	
    	String productName = mProductName.getText().toString();
    	FilterInfo selectClass = null;
    	FilterInfo projectPhase = null;
    	FilterInfo taiseTheNumberOfDays = null;
    	if (WCApplication.gfilterInfo != null && mSelectClass.getSelectedIndex() < WCApplication.gfilterInfo.size()) {
			selectClass = WCApplication.gfilterInfo.get(mSelectClass.getSelectedIndex());
		}
		if (WCApplication.gxmjdInfo != null && mProjectPhase.getSelectedIndex() < WCApplication.gxmjdInfo.size()) {
			projectPhase = WCApplication.gxmjdInfo.get(mProjectPhase.getSelectedIndex());
		}
		if (WCApplication.gmjsjList != null && mTaiseTheNumberOfDays.getSelectedIndex() < WCApplication.gmjsjList.size()) {
			taiseTheNumberOfDays = WCApplication.gmjsjList.get(mTaiseTheNumberOfDays.getSelectedIndex());
		}
        
    	
    	String phoneNumber = mPhoneNumber.getText().toString();
    	String contacts = mContacts.getText().toString();
    	String financingAmount = mFinancingAmount.getText().toString();
    	
    	String projectDescription = mProjectDescription.getText().toString();
    	try{
    		int nProjectRzje = 0;
        	// Only a draft save treats a blank amount as 0; with any other code
        	// Integer.valueOf("") throws and the exception toast appears.
        	if(opeareType == 0 && "".equals(financingAmount)){
        		nProjectRzje =0;
        	}else{
        		nProjectRzje = Integer.valueOf(financingAmount);
        	}
			if(opeareType == 1){//提交
				// Unlike the no-argument overload, all missing fields produce one generic alert
				// instead of a field-specific message.
				if (TextUtils.isEmpty( productName) ||
						selectClass == null ||  
						projectPhase == null ||	
						TextUtils.isEmpty( phoneNumber ) ||
						TextUtils.isEmpty( contacts ) ||
						TextUtils.isEmpty( financingAmount )  ||
						taiseTheNumberOfDays == null ||
						TextUtils.isEmpty( projectDescription )) {
					ToastUtils.showShort(getActivity(), R.string.message_alert);
				}else{
					CreatProjectRequest mCreatProjectRequest = new CreatProjectRequest(this);
					mCreatProjectRequest.repCreatType = 3;
					mCreatProjectRequest.reqProjName = productName;
					mCreatProjectRequest.reqProjHylx = selectClass.filterId + "";
					mCreatProjectRequest.reqProjRzje = nProjectRzje;
					mCreatProjectRequest.reqProjXmjd = projectPhase.filterId + "";
					mCreatProjectRequest.reqProjMjsj = taiseTheNumberOfDays.filterId;
					mCreatProjectRequest.reqProjLxr = contacts;
					mCreatProjectRequest.reqProjLxrphone = phoneNumber;
					mCreatProjectRequest.reqProjXmjj = projectDescription;
					RequestManager.getInstance().sendRequest(mCreatProjectRequest);
				}
			}else if(opeareType == 0){//暂存
				// The draft keeps spinner positions, not filter ids, so initView can restore them
				// directly by index.
				hbProject.projName = productName;
				hbProject.projHylxIndex = mSelectClass.getSelectedIndex();
				hbProject.projRzje = nProjectRzje;
				hbProject.projXmjdIndex = mProjectPhase.getSelectedIndex();
				hbProject.projMjsjIndex = mTaiseTheNumberOfDays.getSelectedIndex();
				hbProject.projLxr = contacts;
				hbProject.projLxrphone = phoneNumber;
				hbProject.projXmjj = projectDescription;
				// putObject reports success as a boolean, which picks the success or failure
				// toast; the form is left as it is either way.
				boolean bTemporary = PreferenceUtils.putObject(getActivity(), "HB", hbProject);
				if (bTemporary == true) {
					ToastUtils.showShort(getActivity(), R.string.temporary_successful);
				}else{
					ToastUtils.showShort(getActivity(), R.string.temporary_failed);
				}
			}
    	}catch(NumberFormatException e){
    		ToastUtils.showShort(getActivity(), "NumberFormatException");
    	}
    }

    @Override
    public void onRequestError(RequestBase request) {
        // On failure the form keeps its contents so the user can retry without retyping.
        showProgress(false);
        ToastUtils.showShort(getActivity(), R.string.submit_failed);
    }
    
    @Override
    public void onCreatProjectFetched(CreatProjectRequest request) {
    	// Only the five text fields are cleared; spinner selections and any saved "HB" draft stay
    	// as they were, so reopening the screen prefills the old draft again.
    	mProductName.setText("");
    	mPhoneNumber.setText("");
    	mContacts.setText("");
    	mFinancingAmount.setText("");
    	mProjectDescription.setText("");
        showProgress(false);
        ToastUtils.showShort(getActivity(), R.string.submit_successful);
    }
}
