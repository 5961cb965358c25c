/*
 * Binds an in-memory list of RewardProjectInfo to list rows that show the name, the raised and
 * target amounts, the time left or payment state, a progress ring and an image. Flags set by
 * setInvestor, setMyProj and setSingle switch the row layout, a status label, and single versus
 * multi selection, while canEdit shows or hides the checkboxes. Selected rows are tracked by
 * project id in selectList. getView reads that set to check each box, and addOrClearSelect,
 * clearAllSelect and cancelEdit change it and redraw. Time left is measured against the device
 * clock corrected by the application's time difference.
 */
package com.cydemex.client.activity.recf;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.view.RoundProgressBar;

import java.util.HashSet;
import java.util.List;

public class RECFBaseAdapter extends BaseAdapter {
    /**
     * Holds the ids (rprjId) of the selected projects. getSelectList hands out this same set, so
     * changes a caller makes show up in the adapter.
     */
    private HashSet<String> selectList = new HashSet<String>();

    private List<RewardProjectInfo> mRewardProjectInfoList;

    private Context mContext;

    private boolean canEdit = false;
    private boolean isSingle = false;
    private boolean isInvestor = false;
    private boolean isMyProj = false;

    public RECFBaseAdapter(Context con,
            List<RewardProjectInfo> creditProjectInfoList) {
        mContext = con;
        mRewardProjectInfoList = creditProjectInfoList;
    }

    public void setCreditProjectInfoList(List<RewardProjectInfo> creditProjectInfoList) {
        // Does not call notifyDataSetChanged; the caller has to do so for the new list to appear.
        mRewardProjectInfoList = creditProjectInfoList;
    }

    /**
     * Toggles one id. In single mode, adding an id first clears the set, so at most one stays
     * selected: selecting B while A is selected leaves only B.
     */
    public void addOrClearSelect(String str) {
        if (selectList.contains(str)) {
            selectList.remove(str);
        } else {
            if (isSingle) {
                selectList.clear();
            }
            selectList.add(str);
        }
        notifyDataSetChanged();
    }

    public void clearAllSelect() {
        selectList.clear();
        notifyDataSetChanged();
    }

    public void cancelEdit() {
        canEdit = false;
        clearAllSelect();

    }

    public void setEdit() {
        canEdit = true;
        notifyDataSetChanged();
    }

    /**
     * The flag setters below do not redraw; each takes effect on the next getView.
     */
    public void setMyProj() {
        isMyProj = true;
    }

    /**
     * Investor mode picks the row layout when a row is inflated, so it has to be set before the
     * first row is built. Rows inflated earlier keep their old layout.
     */
    public void setInvestor() {
        isInvestor = true;
    }

    public void setSingle() {
        isSingle = true;
    }

    public int getSelectCount() {
        return selectList.size();
    }

    public HashSet<String> getSelectList() {
        return selectList;
    }

    public boolean isSelect(String str) {
        return selectList.contains(str);
    }

    public void chageTextColor(TextView textView, String Keys, String textValue) {
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder builder = new SpannableStringBuilder(textValue);
        // Colors only the first occurrence of Keys in red; if Keys does not appear, the plain text
        // is set.
        int mStart = textValue.indexOf(Keys);
        if (mStart != -1) {
            builder.setSpan(redSpan, mStart, mStart + Keys.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        } else {
            textView.setText(textValue);
        }

    }

    @Override
    public int getCount() {
        return mRewardProjectInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRewardProjectInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is kept under tag_first; tag_second is used below for the row's data object.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    isInvestor ? R.layout.recf_investor_list_item : R.layout.recf_list_item,
                    null);
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }

        // Views are looked up again on every call, even for reused rows, so the holder only
        // carries them within this call.
        holder.selectView = (CheckBox) convertView.findViewById(R.id.select_btn);
        holder.projectName = (TextView) convertView.findViewById(R.id.project_name);
        holder.tvRaised = (TextView) convertView.findViewById(R.id.raised);
        holder.tvTarget = (TextView) convertView.findViewById(R.id.target);
        holder.tvDate = (TextView) convertView.findViewById(R.id.date);

        holder.projectPic = (ImageView) convertView.findViewById(R.id.project_pic);
        holder.projectProgress = (RoundProgressBar) convertView.findViewById(R.id.project_progress);
        holder.tvProjStatus = (TextView) convertView.findViewById(R.id.tv_proj_status);

        RewardProjectInfo mRewardProjectInfo = this.mRewardProjectInfoList.get(position);
        holder.selectView.setTag(mRewardProjectInfo.rprjId);
        // Clears any checked-change listener so the setChecked at the end reflects selectList
        // without firing a callback.
        holder.selectView.setOnCheckedChangeListener(null);

        holder.selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                // In multi mode, the set and this checkbox are updated directly, without a redraw.
                // In single mode, addOrClearSelect redraws, so the previously checked row gets
                // unchecked.
                if (!isSingle) {
                    if (selectList.contains(tag)) {
                        selectList.remove(tag);
                        ((CheckBox) v).setChecked(false);
                    } else {
                        selectList.add(tag);
                        ((CheckBox) v).setChecked(true);
                    }
                } else {
                    addOrClearSelect(tag);
                }
            }
        });

        // Guarded against a layout without tv_proj_status. Status codes not listed below leave the
        // label text unchanged.
        if (isMyProj && holder.tvProjStatus != null) {// 我的项目
            holder.tvProjStatus.setVisibility(View.VISIBLE);
            switch (mRewardProjectInfo.status) {
                case -1:// -1 已删除
                    holder.tvProjStatus.setText("已删除");
                    break;
                case 0:// 0未提交
                    holder.tvProjStatus.setText("未提交");
                    break;
                case 1:// 1系统审核
                    holder.tvProjStatus.setText("系统审核");
                    break;
                case 100:// 100正在众筹
                    holder.tvProjStatus.setText("正在众筹");
                    break;
                case 200:// 200众筹成功
                    holder.tvProjStatus.setText("项目成功");
                    break;
                case 70:// 70项目未成功下线
                    holder.tvProjStatus.setText("项目未成功下线");
                    break;
                case 50:// 50 项目到期下线
                    holder.tvProjStatus.setText("项目到期下线");
                    break;
                case 300:// 300项目完成
                    holder.tvProjStatus.setText("项目完成");
                    break;
            }

        }
        // Stores the row's data for click handlers that read tag_second.
        convertView.setTag(R.id.tag_second, mRewardProjectInfo);
        String mValue = mContext.getString(R.string.yuan);
        String mCurrentMoney = String.format(mValue,
                isInvestor ? (mRewardProjectInfo.tzje + "") : (mRewardProjectInfo.rprjCurrentMoney + ""));
        String mTotalMoney = String.format(mValue, mRewardProjectInfo.rprjTotalMoney + "");
        // Both a null name and the literal text "null" get the placeholder name.
        if (!"null".equals(mRewardProjectInfo.rprjName) && mRewardProjectInfo.rprjName != null) {
            holder.projectName.setText(mRewardProjectInfo.rprjName);
        } else {
            holder.projectName.setText("未命名项目");
        }

        long timeDifference=WCApplication.getInst().getTimeDifference();
		// Device time in milliseconds, corrected by the application's time difference.
		long trueNowTime=System.currentTimeMillis()+timeDifference;
		long startTime = mRewardProjectInfo.rprjKstime * 1000L;
		// rprjKstime is in seconds and rprjMjts in days. For example, a start of 1,000,000 s and 3
		// days gives an end of 1,000,000,000 + 259,200,000 = 1,259,200,000 ms.
		long endTime = startTime + (mRewardProjectInfo.rprjMjts * 24 * 60 * 60 * 1000L);
		// Whole hours left, truncated toward zero: 30 minutes left gives 0, which counts as ended
		// below.
		int lefttime = new Long((endTime - trueNowTime) / 1000 / 60 / 60).intValue();// 剩余时间(小时)
        
        if (isInvestor) {
            holder.tvRaised.setText("￥" + mRewardProjectInfo.tzje);
            holder.tvDate.setText(mRewardProjectInfo.claim_id);
            switch (mRewardProjectInfo.pay_status) {
                case 2:// 已支付
                    holder.tvTarget.setText("已支付");
                    break;
                case 3:// 未支付或已过期
                    long mCurrentTime = System.currentTimeMillis()
                            + WCApplication.getInst().getTimeDifference();
                    // end_pay is in seconds. A deadline equal to the corrected current time still
                    // shows as unpaid rather than expired.
                    if (mRewardProjectInfo.end_pay * 1000L >= mCurrentTime) {
                        holder.tvTarget.setText("未支付");
                    } else {
                        holder.tvTarget.setText("已过期");
                    }
                    break;
                default:
                    break;
            }
        } else {
            chageTextColor(holder.tvTarget, mRewardProjectInfo.rprjTotalMoney + "", mTotalMoney);
            holder.tvRaised.setText(mCurrentMoney);
          

            if (lefttime > 0) {
            	// Splits hours into days and hours; for example, 50 hours shows as 2 days and 2
            	// hours.
            	int dt = lefttime / 24;
                int ht = lefttime % 24;
                
                
                String timeAlert=String.format(mContext.getString(R.string.lbcf_time_alert_content),dt+"",ht+"");
                holder.tvDate.setText(timeAlert);
                
            } else {
                holder.tvDate.setText(R.string.project_end);

            }
        }

        // Percent raised, truncated to an int: 250 of 1000 gives 25. A target of 0 makes the
        // double division Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
        holder.projectProgress.setProgress((int) (((Double.valueOf(mRewardProjectInfo.rprjCurrentMoney) / Double
                .valueOf(mRewardProjectInfo.rprjTotalMoney)) * 100)));

        // 项目图片
        ImageLoader.getInstance().displayImage(mRewardProjectInfo.rprjImageUrl, holder.projectPic);

        holder.selectView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        // Set after visibility so a reused checkbox shows this row's selection, not the previous
        // row's.
        holder.selectView.setChecked(isSelect(mRewardProjectInfo.rprjId));

        return convertView;
    }

    /**
     * Holds the looked-up row views; it is stored under tag_first on the row view.
     */
    public static class ViewHolder {
        CheckBox selectView;
        TextView projectName;
        TextView tvRaised;
        TextView tvTarget;
        TextView tvProjStatus;
        TextView tvDate;
        ImageView projectPic;
        RoundProgressBar projectProgress;
    }

}
