/*
 * Binds database cursor rows into the same list-item layout that the list adapter uses outside
 * investor mode, turning each row into a StockProjectBasicInfo through createFromCursor. newView
 * only inflates the layout, while bindView looks up and fills every view on each bind. Remaining
 * days come from the server-adjusted clock, and the progress ring is scaled by the financing
 * target against the raised amount. There is no selection, edit or investor mode here.
 */
package com.cydemex.client.activity.ebcf;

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
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.view.RoundProgressBar;

public class EBCFCursorAdapter extends CursorAdapter {
	private Context mContext;

	public EBCFCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
	}

	/**
	 * Puts a red span on the first occurrence of target within origin and shows plain origin when
	 * target does not occur, the same as in the list adapter.
	 */
	public void chageTextColor(TextView v, String target, String origin) {
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder builder = new SpannableStringBuilder(origin);
		int startlength = origin.indexOf(target);
		if (startlength != -1) {
			builder.setSpan(span, startlength, startlength + target.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			v.setText(builder);
		} else {
			v.setText(origin);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context content, Cursor c) {
		TextView projectName =(TextView) view.findViewById(R.id.project_name);
		TextView tvRaised = (TextView) view.findViewById(R.id.raised);
		TextView tvTargetDay = (TextView) view.findViewById(R.id.target_day);
		TextView tvTargetMoney = (TextView) view.findViewById(R.id.target_money);
		TextView tvSurplus = (TextView) view.findViewById(R.id.surplus);
		ImageView projectPic = (ImageView) view.findViewById(R.id.project_pic);
		RoundProgressBar projectProgress = (RoundProgressBar) view.findViewById(R.id.project_progress);
		
		// The parsed item is kept on the row view under tag_second, the same key the list adapter
		// uses.
		final StockProjectBasicInfo item = StockProjectBasicInfo.createFromCursor(c);
		
		view.setTag(R.id.tag_second, item);
		
		long diffTime = WCApplication.getInst().getTimeDifference();
		long serverTime = System.currentTimeMillis() + diffTime;
		long usedTime = serverTime - item.sprjCreateTime * 1000L;
		long allTime = item.sprjMjsj * 1000L * 60L * 60L * 24L;
		// Creation time is in seconds and the period is in days. For a 30-day period created 29.25
		// days ago, 0.75 day remains, which truncates to 0, so project_end is shown.
		int surplusDay = new Long((allTime - usedTime) / 1000 / 60 / 60
				/ 24).intValue();

		String dayUnit = mContext.getString(R.string.day);
		String yuanUnit = mContext.getString(R.string.yuan);

		String raisedMoney = String.format(yuanUnit, item.sprjRgje + "");
		String targetMoney = String.format(yuanUnit, item.sprjFinancing + "");
		String targetDay = String.format(dayUnit, item.sprjMjsj + "");
		String surplusStr;
		if (surplusDay > 0)
			surplusStr = String.format(dayUnit, surplusDay + "");
		else
			surplusStr = mContext.getString(R.string.project_end);

		projectName.setText(item.sprjName);
		tvRaised.setText(raisedMoney);
		tvTargetDay.setText(targetDay);
		chageTextColor(tvTargetMoney, item.sprjFinancing + "", targetMoney);
		tvSurplus.setText(surplusStr);
		
		// The ring's maximum is the financing target and its progress is the raised amount, so it
		// is scaled by money rather than by a ratio field.
		projectProgress.setMax(item.sprjFinancing);
		projectProgress.setProgress(item.sprjRgje);
		ImageLoader.getInstance().displayImage(item.sprjImageUrl, projectPic);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent and with no holder cached, which is why bindView repeats every
		// findViewById on each bind.
		View view = LayoutInflater.from(mContext).inflate(R.layout.ebcf_list_item, null);
		
		return view;
	}
}
