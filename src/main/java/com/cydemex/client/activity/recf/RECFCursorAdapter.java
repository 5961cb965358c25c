/*
 * Binds rows of a reward-project cursor to list items, turning each row into a RewardProjectInfo.
 * Each item shows the name, the raised and target amounts, the days and hours left, a progress
 * ring and the project image. newView only inflates the row layout. bindView, called for each
 * visible row with the cursor already moved to it, looks up the views and fills them. The row's
 * info object is stored under tag_second, which the reward list fragment reads on a tap.
 */
package com.cydemex.client.activity.recf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.view.RoundProgressBar;

public class RECFCursorAdapter extends CursorAdapter {
    private Context mContext;

    public RECFCursorAdapter(Context context, Cursor c) {
        // The two-argument CursorAdapter constructor turns on auto-requery when the cursor's
        // content changes.
        super(context, c);
        mContext=context;
    }

    public void chageTextColor(TextView textView, String Keys, String textValue) {
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder builder = new SpannableStringBuilder(textValue);
        // Only the first match of Keys is colored red; with no match, the plain text is shown.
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
    public void bindView(View convertView, Context context, Cursor cursor) {
        TextView projectName;
        TextView tvRaised;
        TextView tvTarget;
        TextView tvDate;
        ImageView projectPic;
        RoundProgressBar projectProgress;

        projectName = (TextView) convertView.findViewById(R.id.project_name);
        tvRaised = (TextView) convertView.findViewById(R.id.raised);
        tvTarget = (TextView) convertView.findViewById(R.id.target);
        tvDate = (TextView) convertView.findViewById(R.id.date);

        projectPic = (ImageView) convertView.findViewById(R.id.project_pic);
        projectProgress = (RoundProgressBar) convertView.findViewById(R.id.project_progress);
        // Reads the row the cursor is currently positioned on.
        RewardProjectInfo mRewardProjectInfo=RewardProjectInfo.createFromCursor(cursor);
        convertView.setTag(R.id.tag_second, mRewardProjectInfo);
        String mValue = mContext.getString(R.string.yuan);
        String mCurrentMoney = String.format(mValue, mRewardProjectInfo.rprjCurrentMoney + "");
        String mTotalMoney = String.format(mValue, mRewardProjectInfo.rprjTotalMoney + "");
        projectName.setText(mRewardProjectInfo.rprjName);
        tvRaised.setText(mCurrentMoney);
        chageTextColor(tvTarget, mRewardProjectInfo.rprjTotalMoney + "",
                mTotalMoney);
      
		long timeDifference=WCApplication.getInst().getTimeDifference();
		long trueNowTime=System.currentTimeMillis()+timeDifference;
		long startTime = mRewardProjectInfo.rprjKstime * 1000L;
		long endTime = startTime + (mRewardProjectInfo.rprjMjts * 24 * 60 * 60 * 1000L);
		// Whole hours from the corrected current time to the end time (start seconds plus rprjMjts
		// days), truncated toward zero; 90 minutes left gives 1.
		int lefttime = new Long((endTime - trueNowTime) / 1000 / 60 / 60).intValue();// 剩余时间
      

        if (lefttime > 0) {
        	// For example, 49 hours shows as 2 days and 1 hour; 0 or fewer hours shows the ended
        	// text.
        	int dt = lefttime / 24;
            int ht = lefttime % 24;
            
            
            String timeAlert=String.format(mContext.getString(R.string.lbcf_time_alert_content),dt+"",ht+"");
            tvDate.setText(timeAlert);
        } else {
            tvDate.setText(R.string.project_end);

        }
        // Percent raised, truncated to an int: 300 of 1200 gives 25.
        projectProgress.setProgress((int) (((Double.valueOf(mRewardProjectInfo.rprjCurrentMoney) / Double
                .valueOf(mRewardProjectInfo.rprjTotalMoney)) * 100)));

        // 项目图片
        ImageLoader.getInstance().displayImage(mRewardProjectInfo.rprjImageUrl, projectPic);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; CursorAdapter calls bindView on it to fill in the row.
        View view=LayoutInflater.from(mContext).inflate(R.layout.recf_list_item, null);

        return view;
    }

}
