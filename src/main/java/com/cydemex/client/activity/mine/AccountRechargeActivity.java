/*
 * Runs the account recharge screen, where the user types an amount and can open a bottom sheet for
 * picking a bound card. A text watcher switches the next-step button background between two
 * drawables depending on whether the amount field holds any characters. Tapping next step only
 * shows a toast with the trimmed amount when it is non-empty. The sheet is built by a static
 * method and kept in two static fields, so it outlives this instance; onDestroy clears them only
 * when the sheet belongs to this activity.
 */
package com.cydemex.client.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.utils.PublicMethodUtils;
import com.cydemex.client.utils.ToastUtils;

//账户充值
@ContentView(R.layout.activity_account_recharge)
public class AccountRechargeActivity extends BaseActivity implements TextWatcher,OnClickListener{
	
	@ViewInject(R.id.tv_bankname) private TextView tv_bankname;//银行名
	@ViewInject(R.id.tv_cardnum) private TextView tv_cardnum;//银行卡号
	@ViewInject(R.id.ll_cardnumber) private LinearLayout ll_cardnumber;//绑定的银行卡布局
	@ViewInject(R.id.et_amountofmoney) private EditText et_amountofmoney;//充值金额输入框
	@ViewInject(R.id.bt_nextstep) private Button bt_nextstep;//下一步按钮
	@ViewInject(R.id.title_left) private ImageView title_left;//返回按钮
	@ViewInject(R.id.title_text) private TextView title_text;//标题
	@ViewInject(R.id.title_text2) private TextView title_text2;
	@ViewInject(R.id.view) private View view;
	/**
	 * Static so the static initPopuptWindow and the anonymous close listener can reach the current
	 * sheet; at most one sheet exists because each new one dismisses the previous one first.
	 */
	private static PopupWindow popupWindow;
	private static View popupWindow_view;
	@Override
	protected void onDestroy() {
		// The fields are shared by every instance, so the context check keeps an older instance
		// being destroyed from dismissing or nulling a sheet that a newer instance opened.
		if (popupWindow_view != null && popupWindow_view.getContext() == this) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
			popupWindow_view = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = getClass().getName();
        initView();
        
	}
	/**
	 * 初始化
	 */
	private void initView() {
		title_text.setText(R.string.recharge_account);
		et_amountofmoney.addTextChangedListener(this);
		PublicMethodUtils.ShowKeyboard(et_amountofmoney, this);
		bt_nextstep.setBackgroundResource(R.drawable.home_tab_btn_pressed2);
		view.setVisibility(View.GONE);
		
	}
	
	/**
	 * Only the card row, next step and back cases act; taps on the other bound ids fall to default
	 * and do nothing.
	 */
	@OnClick({R.id.title_left,R.id.ll_cardnumber,R.id.bt_nextstep,R.id.title_text2,R.id.view,R.id.et_amountofmoney})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.ll_cardnumber://选择银行
			PublicMethodUtils.toggle(this, et_amountofmoney);
			initPopuptWindow(this, ll_cardnumber);
			break;
		case R.id.bt_nextstep://下一步
			// Trimming means input of only spaces counts as empty here and returns silently, even
			// though onTextChanged has already given the button its filled background.
			if (TextUtils.isEmpty(et_amountofmoney.getText().toString().trim())) {
				return;
			}else {
				ToastUtils.showShort(getApplicationContext(), "充值金额:"+et_amountofmoney.getText().toString().trim());
			}
			break;
		case R.id.title_left://返回按钮
			onBackPressed();
			break;

		default:
			break;
		}
		
	}


	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Uses the untrimmed length, so a single space is enough to switch to the filled
		// background.
		if(s.toString().length() >0){
			bt_nextstep.setBackgroundResource(R.drawable.home_tab_btn_pressed);
		}else{
			bt_nextstep.setBackgroundResource(R.drawable.home_tab_btn_pressed2);
		}
	}
	
	/**
	 * 用弹出popupwindow
	 * @param mContext
	 * @param v
	 */
	public static void initPopuptWindow(final Context mContext,View v) {
		// Dismissing first runs the old sheet's dismiss listener, which restores full window alpha
		// before the new sheet dims it again.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// The cast requires mContext to be an Activity; any other Context throws
		// ClassCastException here and at the alpha steps below.
		popupWindow_view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.activity_popupwindow, null, false);
    	// Height is the helper's screen height times three, then divided by five in integer math,
    	// e.g. 1920 gives 5760 / 5 = 1152 pixels; width fills the parent.
    	popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, PublicMethodUtils.getScreenHeight(mContext)*3/5, true);
    	popupWindow.setAnimationStyle(R.style.AnimationFade);//动画
        // Overrides the focusable flag passed to the constructor above, before the sheet is shown.
        popupWindow.setFocusable(false);//设置popupwindow不可聚焦
        popupWindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);
        // Dims the whole activity window to 70% opacity while the sheet is showing; the dismiss
        // listener below sets it back to 1.
        WindowManager.LayoutParams lp=((Activity)mContext).getWindow().getAttributes();  
        lp.alpha=0.7f;  
        ((Activity)mContext).getWindow().setAttributes(lp); 
        popupWindow.setOnDismissListener(new OnDismissListener() {// 添加pop窗口关闭事件
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp=((Activity)mContext).getWindow().getAttributes();  
				lp.alpha=1f;  
				((Activity)mContext).getWindow().setAttributes(lp);
			}
		});
        
        // The close icon only dismisses the sheet; the alpha reset then happens in the dismiss
        // listener, not here.
        ImageView iv_close = (ImageView)popupWindow_view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow!= null&&popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}
	
}
