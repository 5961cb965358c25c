/*
 * Runs the cash-withdrawal screen. The starting balance comes from the "available" extra, and it
 * fetches the user's bound cards, showing the first one masked. Tapping the card row opens
 * AccountMyBankCardActivity for a result under request code 1001, and the returned card replaces
 * the current one. Typed amounts above the balance are pulled back to it. Confirming asks for a
 * payment password in a dialog, then sends a GetCashRequest with the amount, the card id and the
 * password. On success a GetUserAccountRequest refreshes the balance, which updates both the label
 * and the cap.
 */
package com.cydemex.client.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.CardInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.CardListRequest;
import com.cydemex.client.request.pay.GetCashRequest;
import com.cydemex.client.request.pay.GetUserAccountRequest;
import com.cydemex.client.utils.PublicMethodUtils;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.CydeMexAlertDialog;

import java.util.List;

@ContentView(R.layout.activity_account_enchashment)
public class AccountEnchashmentActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CardListRequest.CardListRequestListener, GetCashRequest.GetCashRequestListener,
		GetUserAccountRequest.GetUserAccountRequestListener {

	@ViewInject(R.id.title_left)
	private ImageView title_left;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.bt_nextstep)
	private Button bt_nextstep;
	@ViewInject(R.id.et_amountofmoney)
	private EditText et_amountofmoney;
	@ViewInject(R.id.view)
	private View view;

	@ViewInject(R.id.tv_bankname)
	private TextView tv_bankname;
	@ViewInject(R.id.tv_cardnum)
	private TextView tv_cardnum;

	/** 银行卡信息布局，点击选择提现银行卡 */
	@ViewInject(R.id.ll_cardnumber)
	private RelativeLayout ll_cardnumber;

	@ViewInject(R.id.title_text2)
	private TextView title_text2;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;

	/**
	 * Upper limit for the typed amount; first taken from the intent, later replaced by the
	 * refreshed account balance.
	 */
	private double mAvailable;
	/**
	 * Not used on this screen except to pass it on to the card list screen.
	 */
	private int mType;
	/**
	 * Card the withdrawal is sent to. It stays null until a card list reply with entries or a
	 * picked card arrives.
	 */
	private CardInfo mCardInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
		// Defaults to 0.0 when missing. The label shows Java's double text, so 100 appears as
		// "100.0".
		mAvailable = getIntent().getDoubleExtra("available", 0.00);
		mType = getIntent().getIntExtra("type", 1);

		tv_num.setText(mAvailable + "");
		initView();
		CardListRequest mCardListRequest = new CardListRequest(this);
		// 调用获取该用户已绑定银行卡
		RequestManager.getInstance().sendRequest(mCardListRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCardList(CardListRequest request) {
		List<CardInfo> infos = request.repCardInfoList;
		if (infos != null && infos.size() > 0) {
			// The first bound card is preselected; the user can change it through the card row.
			mCardInfo = infos.get(0);

			tv_bankname.setText(mCardInfo.bankName);

			String cardNum = mCardInfo.cardNum;
			if (cardNum != null && cardNum.length() > 8) {
				String newChar = "";
				// Keeps the first and last four characters and stars out the rest; a 16-character
				// number becomes 4 characters, 8 asterisks and 4 characters. Numbers of 8
				// characters or fewer are shown unmasked.
				for (int i = 0; i < cardNum.length() - 8; i++) {
					newChar += "*";
				}
				cardNum = cardNum.substring(0, 4) + newChar + cardNum.substring(cardNum.length() - 4, cardNum.length());
			}
			tv_cardnum.setText(cardNum);
		} else {
			tv_bankname.setText(R.string.non_bank_card);
			tv_cardnum.setText("");
		}
	}

	private static PopupWindow popupWindow;
	private static View popupWindow_view;

	private void initView() {

		title_text.setText(R.string.enchashment_account);
		et_amountofmoney.addTextChangedListener(this);
		PublicMethodUtils.ShowKeyboard(et_amountofmoney, this);

		// Same background onTextChanged uses for an empty field, matching the initially empty
		// amount.
		bt_nextstep.setBackgroundResource(R.drawable.home_tab_btn_pressed2);
		view.setVisibility(View.GONE);

	}

	@OnClick({ 2131492878, 2131492871, 2131492872, 2131493287, 2131493280, 2131492869 })
	@Override
	public void onClick(View v) {
		// Handles only the back arrow, the card row and the next button; any other id falls
		// through to default and does nothing.
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.ll_cardnumber:
			// 点击跳转到我的绑定的银行卡页面
			Intent intent2 = new Intent(getApplicationContext(), AccountMyBankCardActivity.class);
			intent2.putExtra("type", mType);
			// Request code 1001 must match the check in onActivityResult for the picked card to be
			// applied.
			intent2.putExtra("from", 1);
			startActivityForResult(intent2, 1001);
			break;
		case R.id.bt_nextstep:
			// 填写支付密码
			if (!TextUtils.isEmpty(et_amountofmoney.getText().toString().trim())) {
				CydeMexAlertDialog.Builder builder2 = new CydeMexAlertDialog.Builder(this);

				builder2.enterInputMode(new CydeMexAlertDialog.InputModeTextUpdateListener() {

					@Override
					public void textUpdate(String text, CydeMexAlertDialog dialog) {

					}
				}, 16, "支付密码长度为6-16位", "");

				// If mCardInfo is null, reading its id throws inside the try. The catch then shows
				// the prompt to choose a card, and the request is not sent.
				builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The password is read from the dialog's content field only on
							// confirm, which is why the text update listener above does nothing.
							EditText mEditText = (EditText) ((CydeMexAlertDialog) dialog).findViewById(R.id.custom_dialog_content);
							String password = mEditText.getText().toString();

							GetCashRequest mGetCashRequest = new GetCashRequest(AccountEnchashmentActivity.this);
							// Sent as the raw field text, which onTextChanged has already capped
							// at mAvailable.
							mGetCashRequest.reqMoney = et_amountofmoney.getText().toString();
							mGetCashRequest.reqCardId = mCardInfo.id;
							mGetCashRequest.reqPasswd = password;
							RequestManager.getInstance().sendRequest(mGetCashRequest);

							dialog.dismiss();

						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showShort(getApplicationContext(), "请输入提现卡号");
						}

					}
				});
				builder2.setNegativeButton("取消", null);

				builder2.setTitle("请输入支付密码");

				builder2.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled results; a RESULT_OK intent must carry a "cardinfo" parcelable.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			// 显示选择的银行卡
			mCardInfo = data.getParcelableExtra("cardinfo");
			tv_bankname.setText(mCardInfo.bankName);

			String cardNum = mCardInfo.cardNum;

			if (cardNum != null && cardNum.length() > 8) {
				String newChar = "";
				for (int i = 0; i < cardNum.length() - 8; i++) {
					newChar += "*";
				}
				cardNum = cardNum.substring(0, 4) + newChar + cardNum.substring(cardNum.length() - 4, cardNum.length());

			}
			tv_cardnum.setText(cardNum);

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
			bt_nextstep.setBackgroundResource(R.drawable.home_tab_btn_pressed);
		} else {
			bt_nextstep.setBackgroundResource(R.drawable.home_tab_btn_pressed2);
		}
		try {
			// Any text that does not parse, such as an empty field, throws here; the empty catch
			// leaves the text unchanged.
			double money = Double.parseDouble(s.toString());

			// With 50.0 available, typing 60 rewrites the field to "50.0". That setText triggers
			// this method again, and 50.0 is not greater, so the rewriting stops.
			if (money > mAvailable)
				et_amountofmoney.setText(mAvailable + "");

		} catch (Exception e) {
		}

	}

	@Override
	public void onRequestError(RequestBase request) {
		// Shared by all three requests and shows the request's own error text.
		ToastUtils.showShort(getApplicationContext(), request.errorString);
	}

	@Override
	public void onGetCashRequestChanged(GetCashRequest request) {
		ToastUtils.showShort(getApplicationContext(), "申请提现成功");
		// The refreshed balance updates tv_num and mAvailable, which caps input.
		GetUserAccountRequest mGetUserAccountRequest = new GetUserAccountRequest(this);
		// The reply arrives in onUserAccountFetched.
		RequestManager.getInstance().sendRequest(mGetUserAccountRequest);
		// 把可用余额刷新一下
	}

	@Override
	public void onUserAccountFetched(GetUserAccountRequest request) {
		// Both must change together so the label and the input cap agree for the next withdrawal.
		tv_num.setText(request.repAccountAvailable + "");
		mAvailable = request.repAccountAvailable;
	}

}
