/*
 * Binds credit projects from a database cursor to the same row layout. newView inflates an empty
 * row and bindView fills it from the cursor's current row. Each bind turns that row into a
 * CreditProjectInfo, stores it on the view under tag_second and on the bid button. A button tap
 * opens the bid screen with that project. Unlike the list-backed adapter, there is no selection,
 * edit or my-bids mode here.
 */
package com.cydemex.client.activity.lbcf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.view.RoundProgressBar;

public class LBCFCursorAdapter extends CursorAdapter {

    /**
     * Kept for inflating rows, reading string resources and starting the bid screen.
     */
    private Context mContext;

    public LBCFCursorAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
    }

    /**
     * 将文本中第一次出现的指定字符串标为红色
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
    public void bindView(View view, Context context, Cursor cursor) {

        TextView projectName = (TextView) view.findViewById(R.id.project_name);
        TextView tvAnnualInterestRate = (TextView) view.findViewById(R.id.annual_interest_rate);
        TextView tvAmountOfMoney = (TextView) view.findViewById(R.id.amount_of_money);
        TextView tvTimeLimit = (TextView) view.findViewById(R.id.time_limit);
        Button mBidBtn = (Button) view.findViewById(R.id.bid_btn);
        RoundProgressBar projectProgress = (RoundProgressBar) view.findViewById(R.id.project_progress);
        // Read from the cursor's current position, which the framework moves to the row being
        // bound before each call.
        CreditProjectInfo creditProjectInfo = CreditProjectInfo.createFromCursor(cursor);

        // The tag carries the bound project, so a recycled row's button opens the project it shows
        // now.
        mBidBtn.setTag(creditProjectInfo);
        mBidBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CreditProjectInfo bidCreditProjectInfo = (CreditProjectInfo) v
                        .getTag();
                if (bidCreditProjectInfo != null) {
                    // The bid screen is opened only from an Activity context; otherwise the tap is
                    // ignored.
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

        view.setTag(R.id.tag_second, creditProjectInfo);

        String yuan = mContext.getString(R.string.yuan);
        String mounth = mContext.getString(R.string.mounth);
        // The total is formatted into the currency text and then coloured red where it appears in
        // that text.
        String creditTotal = String.format(yuan, creditProjectInfo.cprjCreditTotal + "");
        String timeLimit = String.format(mounth, creditProjectInfo.cprjRepayDeadline);

        projectName.setText(creditProjectInfo.cprjName);
        tvAnnualInterestRate.setText(creditProjectInfo.cprjCreditRate + "%");
        chageTextColor(tvAmountOfMoney, creditProjectInfo.cprjCreditTotal + "", creditTotal);
        tvTimeLimit.setText(timeLimit);
        // The (int) cast drops any fractional part of the progress.
        projectProgress.setProgress((int) creditProjectInfo.cprjProgress);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null parent means the layout params of the row's root element are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.lbcf_list_item, null);
        return view;
    }

}
