/*
 * Shows credit projects from a list as rows with name, rate, amount, term, a round progress bar, a
 * bid button and an optional checkbox. The list data is supplied at construction or through
 * setCreditProjectInfoList, and the mode flags are set by setEdit, setMy, setSingle and
 * setInvestor. getView reads the flags and the shared selectList every time it binds a row.
 * Selection is keyed by project ID. Changing it through addOrClearSelect, clearAllSelect or
 * cancelEdit calls notifyDataSetChanged, so visible checkboxes are re-bound from the set.
 */
package com.cydemex.client.activity.lbcf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.view.RoundProgressBar;

import java.util.HashSet;
import java.util.List;

public class LBCFBaseAdapter extends BaseAdapter {

    private Context mContext;
    // 项目列表数据
    private List<CreditProjectInfo> mCreditProjectInfoList;
    // 选中列表
    private HashSet<String> selectList = new HashSet<String>();
    // 是否能编辑
    private boolean canEdit = false;
    // 是否单选
    private boolean isSingle = false;
    // 是否是我的投标
    private boolean isMy = false;
    private boolean isInvestor = false;

    public LBCFBaseAdapter(Context context, List<CreditProjectInfo> creditProjectInfoList) {
        mContext = context;
        mCreditProjectInfoList = creditProjectInfoList;
    }

    /**
     * 设置列表数据
     */
    public void setCreditProjectInfoList(List<CreditProjectInfo> creditProjectInfoList) {
        mCreditProjectInfoList = creditProjectInfoList;
    }

    /**
     * Toggles one ID. In single mode any earlier choice is dropped before adding, so the set holds
     * at most one ID; removing never clears others.
     */
    public void addOrClearSelect(String projectID) {
        if (selectList.contains(projectID)) {
            selectList.remove(projectID);
        } else {
            if (isSingle) {
                selectList.clear();
            }
            selectList.add(projectID);
        }
        notifyDataSetChanged();
    }

    public void clearAllSelect() {
        selectList.clear();
        notifyDataSetChanged();
    }

    /**
     * 取消编辑
     */
    public void cancelEdit() {
        canEdit = false;
        clearAllSelect();
    }

    /**
     * 可编辑列表
     */
    public void setEdit() {
        canEdit = true;
        notifyDataSetChanged();
    }

    /**
     * 我的投标
     */
    public void setMy() {
        isMy = true;
    }

    /**
     * 单选
     */
    public void setSingle() {
        isSingle = true;
    }

    public void setInvestor() {
        isInvestor = true;
    }

    /**
     * 已选择标的个数
     */
    public int getSelectCount() {
        return selectList.size();
    }

    /**
     * 已选择标的列表
     */
    public HashSet<String> getSelectList() {
        return selectList;
    }

    public boolean isSelect(String prjId) {
        return selectList.contains(prjId);
    }

    /**
     * 改变某个连续字符的文字颜色
     * 
     * @param textView
     *            视图
     * @param strColor
     *            需要高亮的字符串
     * @param strString
     *            字符串内容
     */
    public void chageTextColor(TextView textView, String strColor, String strString) {
        ForegroundColorSpan fc = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssb = new SpannableStringBuilder(strString);
        int signal = strString.indexOf(strColor);
        if (signal != -1) {
            ssb.setSpan(fc, signal, signal + strColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ssb);
        } else {
            textView.setText(strString);
        }
    }

    @Override
    public int getCount() {
        return mCreditProjectInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCreditProjectInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        // 标名称
        TextView projectName;
        // 年利率
        TextView tvAnnualInterestRate;
        // 借款金额
        TextView tvAmountOfMoney;
        // 期限
        TextView tvTimeLimit;
        // 进度条
        RoundProgressBar projectProgress;
        // 选择按钮
        CheckBox selectView;
        // 投标按钮
        Button mBidBtn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is cached on the row under tag_first; tag_second is kept free for the bound
        // project.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lbcf_list_item, null);
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        // The holder's fields are looked up again on every bind, including for recycled rows.
        holder.selectView = (CheckBox) convertView.findViewById(R.id.select_btn);
        holder.projectName = (TextView) convertView.findViewById(R.id.project_name);
        holder.tvAnnualInterestRate = (TextView) convertView.findViewById(R.id.annual_interest_rate);
        holder.tvAmountOfMoney = (TextView) convertView.findViewById(R.id.amount_of_money);
        holder.tvTimeLimit = (TextView) convertView.findViewById(R.id.time_limit);
        holder.mBidBtn = (Button) convertView.findViewById(R.id.bid_btn);
        holder.projectProgress = (RoundProgressBar) convertView.findViewById(R.id.project_progress);
        CreditProjectInfo creditProjectInfo = mCreditProjectInfoList.get(position);
        convertView.setTag(R.id.tag_second, creditProjectInfo);
        // 投标按钮
        holder.mBidBtn.setTag(creditProjectInfo);
        holder.mBidBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CreditProjectInfo bidCreditProjectInfo = (CreditProjectInfo) v
                        .getTag();
                if (bidCreditProjectInfo != null) {
                    // Starting the bid screen needs an Activity context. With any other context
                    // the click does nothing.
                    if (bidCreditProjectInfo != null && mContext instanceof Activity) {
                        Intent intent = new Intent(
                                mContext, WillBidActivity.class);
                        intent.putExtra("project_key",
                                bidCreditProjectInfo);
                        ((Activity) mContext).startActivity(intent);
                    }
                }
            }
        });

        holder.selectView.setTag(creditProjectInfo.cprjId);
        // 单选设置
        if (isSingle) {
            holder.selectView.setEnabled(false);
            holder.selectView.setFocusable(false);
            holder.selectView.setClickable(false);
        }
        // 清除复用视图上的选中监听
        holder.selectView.setOnCheckedChangeListener(null);
        holder.selectView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping toggles the shared set directly. It does not notify and does not apply
                // the single-mode clearing done in addOrClearSelect.
                String cprjId = (String) v.getTag();
                if (selectList.contains(cprjId)) {
                    selectList.remove(cprjId);
                    ((CheckBox) v).setChecked(false);
                } else {
                    selectList.add(cprjId);
                    ((CheckBox) v).setChecked(true);
                }
            }
        });

        // 处理数据
        String yuan = mContext.getString(R.string.yuan);
        String mounth = mContext.getString(R.string.mounth);
        // The total is formatted into the currency string, and the same total text is then found
        // inside it and coloured red.
        String creditTotal = String.format(yuan, creditProjectInfo.cprjCreditTotal + "");
        String timeLimit = String.format(mounth, creditProjectInfo.cprjRepayDeadline);

        holder.projectName.setText(creditProjectInfo.cprjName);
        holder.tvAnnualInterestRate.setText(creditProjectInfo.cprjCreditRate + "%");
        chageTextColor(holder.tvAmountOfMoney, creditProjectInfo.cprjCreditTotal + "", creditTotal);
        holder.tvTimeLimit.setText(timeLimit);
        // The (int) cast drops any fractional part of the progress.
        holder.projectProgress.setProgress((int) creditProjectInfo.cprjProgress);
        holder.selectView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        holder.mBidBtn.setVisibility(isMy ? View.GONE : View.VISIBLE);
        if (isMy) {
            // The cast assumes the progress bar sits in a RelativeLayout. The bottom rule then
            // stays on the recycled view.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.projectProgress.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            holder.projectProgress.setLayoutParams(params);
        }
        // Re-checks from the set on every bind, so a recycled row shows its own project's state
        // and not the previous row's.
        holder.selectView.setChecked(isSelect(creditProjectInfo.cprjId));

        return convertView;
    }
}
