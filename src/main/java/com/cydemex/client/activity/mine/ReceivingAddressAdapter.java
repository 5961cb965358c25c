/*
 * Binds each address to a row with name, phone, address, remark, a radio check, and edit and
 * delete buttons. The checked row is tracked by address id rather than by position, so it survives
 * a reload that reorders or shortens the list. Edit calls back into the host activity's
 * startForActivityResult. Delete sends a request with this adapter as listener, and on success
 * asks the activity to fetch again; that fetch swaps the list in through
 * setStockProjectBasicInfoList. Both paths act only when the context is a
 * ReceivingAddressActivity.
 */
package com.cydemex.client.activity.mine;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.bean.AddressInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.reward.DeleteAddressRequest;
import com.cydemex.client.utils.ToastUtils;

import java.util.List;

public class ReceivingAddressAdapter extends BaseAdapter implements DeleteAddressRequest.DeleteAddressRequestListener {

    private Context mContext;
    private List<AddressInfo> mAddressInfoList;
    /**
     * Id of the one row shown checked, or null for none.
     */
    private String checkAddressId;

    /**
     * The given list is stored as the backing list and must not be null, since getCount calls size
     * on it.
     */
    public ReceivingAddressAdapter(Context context, List<AddressInfo> header) {
        this.mContext = context;
        mAddressInfoList = header;
    }

    /**
     * Only swaps the backing list. The caller has to call notifyDataSetChanged afterwards, as the
     * activity does.
     */
    public void setStockProjectBasicInfoList(List<AddressInfo> stockProjectInfoList) {
        this.mAddressInfoList = stockProjectInfoList;
    }

    /**
     * Colors the first occurrence of rmbStr red through a span and sets the styled text; when
     * indexOf gives -1 the plain string is set instead.
     */
    public void chageTextColor(TextView textview, String string) {
        ForegroundColorSpan grayspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder mSPBuilder = new SpannableStringBuilder(string);
        String rmbStr = "";
        int rmbIndex = string.indexOf(rmbStr);
        if (rmbIndex != -1) {
            mSPBuilder.setSpan(grayspan, rmbIndex, rmbIndex + rmbStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textview.setText(mSPBuilder);
        } else {
            textview.setText(string);
        }
    }

    /**
     * Setting a new id replaces the old one, and redrawing every row unchecks the previously
     * checked radio, so at most one row is checked.
     */
    public void setCheckAddress(String checkAddressId) {
        this.checkAddressId = checkAddressId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAddressInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddressInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated once and keeps its holder under tag_first; tag_second is used
        // separately to hold the row's address.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.receiving_address_list_item, null);
            convertView.setTag(R.id.tag_first, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }

        // These lookups run on every bind, including for recycled rows.
        viewHolder.mName = (TextView) convertView.findViewById(R.id.complete_name);
        viewHolder.mPhoneNumber = (TextView) convertView.findViewById(R.id.complete_phone_number);
        viewHolder.mAddress = (TextView) convertView.findViewById(R.id.complete_address);
        viewHolder.mRemark = (TextView) convertView.findViewById(R.id.remark);
        viewHolder.selectBtn = (RadioButton) convertView.findViewById(R.id.select_btn);
        viewHolder.mEditBtn = (Button) convertView.findViewById(R.id.edit_btn);
        viewHolder.mDeleteBtn = (Button) convertView.findViewById(R.id.delete_btn);

        // The address is also stored as the tag of the edit and delete buttons, so their listeners
        // read the item from the clicked view and not from a captured position.
        final AddressInfo mAddressInfo = mAddressInfoList.get(position);
        convertView.setTag(R.id.tag_second, mAddressInfo);
        viewHolder.mEditBtn.setTag(mAddressInfo);
        viewHolder.mDeleteBtn.setTag(mAddressInfo);
        viewHolder.mName.setText(mAddressInfo.name);
        viewHolder.mPhoneNumber.setText(mAddressInfo.phone);
        viewHolder.mAddress.setText(mAddressInfo.address);
        viewHolder.mRemark.setText(mAddressInfo.remark);
        // Both branches are needed because a recycled row may still be checked from its earlier
        // item. Example: with checkAddressId "7", only the row whose addressId is "7" is checked.
        if (checkAddressId != null && checkAddressId.equals(mAddressInfo.addressId)) {
            viewHolder.selectBtn.setChecked(true);
        } else {
            viewHolder.selectBtn.setChecked(false);
        }

        // A fresh listener is set on every bind and replaces the one from the row's previous item.
        viewHolder.mEditBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AddressInfo mAddress = (AddressInfo) view.getTag();
                if (mContext instanceof ReceivingAddressActivity && mAddress != null) {
                    // type 1: edit an existing address
                    ((ReceivingAddressActivity) mContext).startForActivityResult(1, mAddress);
                }
            }
        });

        viewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AddressInfo mAddress = (AddressInfo) view.getTag();
                if (mAddress != null) {
                    DeleteAddressRequest mDeleteAddressRequest = new DeleteAddressRequest(ReceivingAddressAdapter.this);
                    // Only the id is sent. The row is not removed locally; the list changes only
                    // after the refetch in onDeleteAddressFetched.
                    mDeleteAddressRequest.reqAddressId = mAddress.addressId;
                    RequestManager.getInstance().sendRequest(mDeleteAddressRequest);
                }
            }
        });
        return convertView;
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Any failed delete shows the same toast, and the list is not changed.
        ToastUtils.showShort(mContext, R.string.delete_failed);
    }

    @Override
    public void onDeleteAddressFetched(DeleteAddressRequest request) {
        // After the refetch, the activity re-marks the selection, or clears it if the deleted
        // address was the one selected.
        if (mContext instanceof ReceivingAddressActivity) {
            ToastUtils.showShort(mContext, R.string.delete_successful);
            ((ReceivingAddressActivity) mContext).sendRequest();
        }
    }

    /**
     * Holds the row's child views, stored on the row under tag_first.
     */
    public static class ViewHolder {
        TextView mName;
        TextView mPhoneNumber;
        TextView mAddress;
        TextView mRemark;
        RadioButton selectBtn;
        Button mEditBtn;
        Button mDeleteBtn;
    }

}
