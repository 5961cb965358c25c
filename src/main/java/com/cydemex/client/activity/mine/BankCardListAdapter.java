/*
 * Supplies rows for a list of bound bank cards, each showing the bank name and a masked card
 * number, with a delete icon that can be shown or hidden for the whole list. Tapping the icon
 * opens a confirm dialog. Confirming sends a delete request for that card's id, and on success the
 * card is removed from the backing list and the rows are redrawn. The list passed in is stored by
 * reference, so these removals also change the caller's list.
 */
package com.cydemex.client.activity.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydemex.client.R;
import com.cydemex.client.bean.CardInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.DelCardRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.CydeMexAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class BankCardListAdapter extends BaseAdapter {
	
	/**
	 * Replaced by the constructor's argument, so getCount and getView read the caller's list
	 * rather than this initial empty one.
	 */
	private List<CardInfo> mInfos = new ArrayList<CardInfo>();
	
	private Context mContext;
	
	/**
	 * Controls delete-icon visibility for every row; after calling setmShowDelete,
	 * notifyDataSetChanged is needed before rows already on screen change.
	 */
	private boolean mShowDelete;
	
	public BankCardListAdapter(Context context,List<CardInfo> infos,boolean delete) {
		mContext = context;
		mInfos = infos;
		mShowDelete = delete;
	}
	
	
	public boolean ismShowDelete() {
		return mShowDelete;
	}


	public void setmShowDelete(boolean mShowDelete) {
		this.mShowDelete = mShowDelete;
	}


	@Override
	public int getCount() {
		return mInfos.size();
	}
	


	@Override
	public CardInfo getItem(int position) {
		return mInfos.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not reused.
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_backcard, null);
		TextView tv_name = (TextView) v.findViewById(R.id.cancel_bound_item_tv_backname);
		TextView tv_card_num = (TextView) v.findViewById(R.id.cancel_bound_item_tv_cardnum);
		ImageView iv_delete = (ImageView) v.findViewById(R.id.delete);
		CardInfo cardInfo = mInfos.get(position);
		final String id = cardInfo.id;
		if(mShowDelete){
			iv_delete.setVisibility(View.VISIBLE);
		}else{
			iv_delete.setVisibility(View.GONE);
		}
		iv_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showDeleteCardDialog(position,id);
			}
		});
		tv_name.setText(cardInfo.bankName);
		String cardNum = cardInfo.cardNum;
		// Numbers of eight characters or fewer, or null, are shown unchanged.
		if(cardNum !=null && cardNum.length() >8){
			String newChar = "";
			for (int i = 0; i < cardNum.length()-8; i++) {
				newChar += "*";
			}
			// Keeps the first and last four characters and puts one star for each character in
			// between, e.g. a 16-digit number gives four digits, eight stars and four digits, and
			// a 9-digit one gets a single star.
			cardNum = cardNum.substring(0, 4) + newChar + cardNum.substring(cardNum.length()-4, cardNum.length());
		}
		tv_card_num.setText(cardNum);
		return v;
	}
	/**
	 * 删除银行卡
	 * @param position
	 */
	private void showDeleteCardDialog(final int position,final String id) {
		CydeMexAlertDialog.Builder builder = new CydeMexAlertDialog.Builder(mContext);
		builder.setMessage("确定要解除绑定银行卡？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				DelCardRequest mCardRequest = new DelCardRequest(new DelCardRequest.DelCardRequestListener() {
					
					@Override
					public void onRequestError(RequestBase request) {
						ToastUtils.show(mContext, "解除绑定失败", Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onDelCard(DelCardRequest request) {
						ToastUtils.show(mContext, "解除绑定成功", Toast.LENGTH_SHORT);
						// Matches by id rather than by the captured position, since the list may
						// have changed between the tap and the server reply; only the first
						// matching card is removed.
						for (int i = 0; i < mInfos.size(); i++) {
							if (TextUtils.equals(id, mInfos.get(i).id)) {
								mInfos.remove(i);
								break;
							}
						}
						// Runs even if no card matched, which just redraws the unchanged list.
						notifyDataSetChanged();
					}
				});
				mCardRequest.reqId = id;
				RequestManager.getInstance().sendRequest(mCardRequest);
			}
		})
		.setNegativeButton("取消",null);
		builder.show();
	}
}
