/*
 * Adds a personal or company bank card. The "type" extra chooses between picking the bank from a
 * spinner and typing its name. On start it requests the bank list, fills the spinner with the
 * reply, and keeps the selected name in bankName. Pressing next sends an AddCardRequest with the
 * bank name, card number and type. The reply code decides whether the screen closes or shows an
 * error toast. A progress indicator covers each request and is cleared in the callbacks.
 */
package com.cydemex.client.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.FilterInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.AddCardRequest;
import com.cydemex.client.request.pay.BankListRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.NiceSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <pre>
 * 添加银行卡（type=1 个人  type=2 企业）
 * 个人：选择开户银行并输入银行卡号  企业：输入开户银行和银行卡号
 * </pre>
 */
@ContentView(R.layout.activity_addbankcard)
public class AccountAddNewBankCardActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener, AddCardRequest.AddCardRequestListener,
		BankListRequest.CardListRequestListener {

	@ViewInject(R.id.title_left)
	private ImageView title_left;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.bt_nextstep)
	private Button bt_nextstep;
	@ViewInject(R.id.et_cardnum)
	private EditText et_cardnum;
	@ViewInject(R.id.select_bank)
	private NiceSpinner select_bank;
	@ViewInject(R.id.view)
	private View view;

	// 企业银行卡需要填写开户银行名称
	@ViewInject(R.id.ll_company_bank)
	private LinearLayout ll_company_bank;
	@ViewInject(R.id.et_company_bank_name)
	private EditText et_company_bank_name;
	@ViewInject(R.id.ll_person_bankname)
	private LinearLayout ll_person_bankname;
	@ViewInject(R.id.tv_addbanksign)
	private TextView tv_addbanksign;

	/**
	 * Read from the launching intent; any value other than 2 gets the personal layout.
	 */
	private int type;// 1 个人 2 企业
	/**
	 * For type 1 this is set only by onItemSelected; for type 2 boundCard overwrites it from the
	 * text field.
	 */
	private String bankName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		// initData must run before initView because initView branches on type, which initData
		// reads.
		initData();
		initView();
	}

	private void initData() {
		// Defaults to 1 (personal) when the extra is missing.
		type = getIntent().getIntExtra("type", 1);
		// Cleared by onCardList on success or by onRequestError on failure.
		showProgress(true);
		BankListRequest mBankListRequest = new BankListRequest(this);
		RequestManager.getInstance().sendRequest(mBankListRequest);
	}

	private void initView() {
		title_text.setText(R.string.add_bankcard);
		et_cardnum.addTextChangedListener(this);
		ShowKeyboard();
		view.setVisibility(View.GONE);
		select_bank.setBackgroundResource(0);
		select_bank.setOnItemSelectedListener(this);
		// INVISIBLE rather than GONE keeps the spinner row's space in the layout while the company
		// name row is shown.
		if (type == 2) {
			tv_addbanksign.setText(R.string.add_company_card);
			ll_company_bank.setVisibility(View.VISIBLE);
			ll_person_bankname.setVisibility(View.INVISIBLE);
		}
	}

	@OnClick({ R.id.title_left, R.id.bt_nextstep })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.bt_nextstep:
			// Only the card number is checked here; boundCard also rejects an empty bank name.
			if (!TextUtils.isEmpty(et_cardnum.getText().toString().trim())) {
				boundCard();
			} else {
				ToastUtils.showShort(getApplicationContext(), "请输入银行卡号");
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 接口中字段说明
	 * bankName:开户银行名称（获取银行列表接口中返回）
	 * <br>cardNum:卡号
	 * <br>type:1，个人 2，企业
	 */
	private void boundCard() {
		// 判断界面是添加个人银行卡，还是企业银行卡
		if (type == 2) {
			// Not trimmed, so whitespace-only input passes the empty check below.
			bankName = et_company_bank_name.getText().toString();
		}
		String cardNum = et_cardnum.getText().toString();
		// For a personal card, bankName is still null if no spinner selection ever fired, for
		// example when the bank list came back empty.
		if (TextUtils.isEmpty(bankName) || TextUtils.isEmpty(cardNum)) {
			ToastUtils.show(this, "银行名称和卡号都不能为空", Toast.LENGTH_SHORT);
		} else {
			showProgress(true);
			AddCardRequest mAddCardRequest = new AddCardRequest(this);
			mAddCardRequest.reqBankName = bankName;
			mAddCardRequest.reqCardNum = cardNum;
			mAddCardRequest.reqType = type;
			RequestManager.getInstance().sendRequest(mAddCardRequest);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().length() > 0) {
			// Only the background changes; the button stays clickable when the field is empty.
			bt_nextstep.setBackgroundResource(R.drawable.home_tab_btn_pressed);
		} else {
			bt_nextstep.setBackgroundResource(R.drawable.home_tab_btn_pressed2);
		}
	}

	private void ShowKeyboard() {
		// The Handler is created on the UI thread in onCreate, so the runnable runs there about
		// 600 ms later, once the window is laid out and can take focus.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 强制使editview获取焦点
				et_cardnum.setFocusable(true);
				et_cardnum.setFocusableInTouchMode(true);
				et_cardnum.requestFocus();
				// 打开软键盘
				InputMethodManager imm = (InputMethodManager) AccountAddNewBankCardActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_cardnum, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}

		}, 600);
	}

	@Override
	public void onRequestError(RequestBase request) {
		showProgress(false);
		// Shared by both the bank list request and the add card request.
		ToastUtils.show(this, "请求失败", Toast.LENGTH_SHORT);
	}

	@Override
	public void onCardList(BankListRequest request) {
		showProgress(false);
		List<String> bankList = request.repBankList;
		// On a null or empty list the spinner gets no data, so a personal card cannot get a bank
		// name.
		if (bankList != null && bankList.size() > 0) {
			for (String name : bankList) {
				// Names are appended in reply order, so spinner position N maps to banks index N.
				banks.add(new FilterInfo(name, 0));
			}
			select_bank.attachDataSource(banks);
		}
	}

	@Override
	public void onAddCard(AddCardRequest request) {
		showProgress(false);
		int repCode = request.repResult;
		// 0 is success and closes the screen, 1 is failure and 2 is a duplicate card number; any
		// other code only hides the progress indicator.
		switch (repCode) {
		case 0:
			ToastUtils.show(this, "绑定成功", Toast.LENGTH_SHORT);
			finish();
			break;
		case 1:
			ToastUtils.show(this, "操作失败", Toast.LENGTH_SHORT);
			break;
		case 2:
			ToastUtils.show(this, "重复卡号", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

	/**
	 * Filled by onCardList and read by onItemSelected; both depend on the index alignment with the
	 * spinner items.
	 */
	List<FilterInfo> banks = new ArrayList<FilterInfo>();

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Uses position directly as an index, which holds only while the spinner's items come from
		// banks in the same order.
		bankName = banks.get(position).filterName;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
