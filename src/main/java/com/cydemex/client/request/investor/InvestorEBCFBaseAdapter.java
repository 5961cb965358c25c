/*
 * List adapter that renders StockProjectBasicInfo rows with the investor_ebcf_list_item layout.
 * Each row shows the project name, a day value and the financing amount, each formatted into a
 * string resource, plus an image fetched through Universal Image Loader. Rows are recycled, with a
 * ViewHolder stored under tag_first and the row's project under tag_second. The list can be
 * swapped with setStockProjectBasicInfoList. getCount reads the list directly, so it must not be
 * null.
 */
package com.cydemex.client.request.investor;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.bean.StockProjectBasicInfo;

import java.util.List;

public class InvestorEBCFBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<StockProjectBasicInfo> mStockProjectBasicInfoList;

    public InvestorEBCFBaseAdapter(Context context,
            List<StockProjectBasicInfo> basicInfo) {
        mContext = context;
        mStockProjectBasicInfoList = basicInfo;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setStockProjectBasicInfoList(
            List<StockProjectBasicInfo> basicInfo) {
        mStockProjectBasicInfoList = basicInfo;
    }

    /**
     * Colors red the first occurrence of key in s and sets the result on tv; when key is not
     * found, s is set as plain text.
     */
    public void chageTextColor(TextView tv, String s) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);

        SpannableStringBuilder spannable = new SpannableStringBuilder(s);
        String key = "";
        int start = s.indexOf(key);
        if (start != -1) {
            int end = start + key.length();
            spannable.setSpan(colorSpan, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannable);
        } else {
            tv.setText(s);
        }
    }

    @Override
    public int getCount() {
        // Throws if the adapter was built or updated with a null list.
        return mStockProjectBasicInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStockProjectBasicInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup vg) {
        ViewHolder holder = null;
        // A new row gets a holder stored under tag_first; a recycled row gets its holder back from
        // the same tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.investor_ebcf_list_item, null);
            view.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.tag_first);
        }

        // The view lookups run on every call, not only for new rows, so the holder always points
        // into the current view.
        holder.projectName = (TextView) view.findViewById(R.id.project_name);
        holder.tvDay = (TextView) view.findViewById(R.id.day);
        holder.tvMoney = (TextView) view.findViewById(R.id.money);
        holder.projectPic = (ImageView) view.findViewById(R.id.project_pic);

        // The project is stored under tag_second so code holding the row view can get its data
        // back.
        StockProjectBasicInfo cursor = mStockProjectBasicInfoList.get(pos);
        view.setTag(R.id.tag_second, cursor);
        holder.projectName.setText(cursor.sprjName);
        String textDay = mContext.getString(R.string.day);
        String textMoney = mContext.getString(R.string.wan);
        // R.string.day and R.string.wan are format strings whose placeholder takes the value as
        // text. The money is the financing divided by 10000; for an integral field the remainder
        // is dropped, e.g. 125000 shows as 12.
        holder.tvDay.setText(String.format(textDay,
                cursor.sprjMjsj + ""));
        // amount is shown in units of ten thousand
        holder.tvMoney.setText(String.format(
                textMoney, cursor.sprjFinancing / 10000 + ""));
        // Cancelling first keeps a load started for this recycled ImageView's previous row from
        // landing in the new row.
        ImageLoader.getInstance().cancelDisplayTask(holder.projectPic);
        ImageLoader.getInstance().displayImage(cursor.sprjImageUrl,
                holder.projectPic);
        return view;
    }

    /**
     * Caches the row's views; the adapter keeps it under the R.id.tag_first tag.
     */
    public static class ViewHolder {
        TextView projectName;
        TextView tvDay;
        ImageView projectPic;
        TextView tvMoney;
    }
}
