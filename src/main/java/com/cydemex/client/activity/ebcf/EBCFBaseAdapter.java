/*
 * Turns a list of StockProjectBasicInfo items into list rows, with an optional edit mode where
 * rows show checkboxes and the selected project ids are kept in a set. The flags set by
 * setInvestor, setMyProj, setSingle and setEdit choose which layout is inflated, which fields are
 * filled and whether selection is single or multiple. setInvestor has to run before rows are first
 * created, because the layout is picked only at inflation. getView works out the remaining days
 * from the server-adjusted clock and fills a ViewHolder cached on each row view.
 */
package com.cydemex.client.activity.ebcf;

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
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.view.RoundProgressBar;

import java.util.HashSet;
import java.util.List;

public class EBCFBaseAdapter extends BaseAdapter {
	private List<StockProjectBasicInfo> mStockProjectBasicInfoList;
	private Context mContext;
	/**
	 * Holds the selected sprjId values. Because it is a set, adding an id twice has no effect, and
	 * getSelectList returns this live set itself.
	 */
	private HashSet<String> selectList = new HashSet<String>();
	private boolean canEdit = false;
	private boolean isSingle = false;
	private boolean isInvestor = false;
	private boolean isMyProj = false;

	public EBCFBaseAdapter(Context context,List<StockProjectBasicInfo> stockProjectBasicInfoList) {
		mContext = context;
		mStockProjectBasicInfoList = stockProjectBasicInfoList;
	}
	
	public void setStockProjectBasicInfoList(
			List<StockProjectBasicInfo> stockProjectBasicInfoList) {
		mStockProjectBasicInfoList = stockProjectBasicInfoList;
	}

	/**
	 * Removes the id if it is present. Otherwise single mode first empties the set, so at most one
	 * id stays selected, and then adds it. Every row is redrawn so that the checkboxes follow the
	 * set.
	 */
	public void addOrClearSelect(String id) {
		if (selectList.contains(id))
			selectList.remove(id);
		else {
			if (isSingle) {
				selectList.clear();
				
			}
			selectList.add(id);
		}
		notifyDataSetChanged();
	}

	public void clearAllSelect() {
		selectList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Leaves edit mode and drops the whole selection; the redraw in clearAllSelect is what hides
	 * the checkboxes.
	 */
	public void cancelEdit() {
		canEdit = false;
		clearAllSelect();
		
	}

	public void setEdit() {
		canEdit = true;
		notifyDataSetChanged();
	}

	public void setInvestor() {
		isInvestor = true;
	}

	/**
	 * Turns on the status label and also leaves edit mode, which clears any selection.
	 */
	public void setMyProj() {
		isMyProj = true;
		cancelEdit();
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

	public boolean isSelect(String id) {
		return selectList.contains(id);
	}

	/**
	 * Shows origin with the first occurrence of target in red. For example, target "5000" in
	 * origin "Target 5000" starts at index 7, so the span covers 7 to 11. If target is absent, the
	 * plain text is shown.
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

	@Override
	public int getCount() {
		return mStockProjectBasicInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStockProjectBasicInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list contents change.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a new row is created; a recycled view keeps whichever
			// layout it was first inflated with.
			view = LayoutInflater.from(mContext).inflate(
					isInvestor == true ? R.layout.ebcf_investor_list_item
							: R.layout.ebcf_list_item, null);
			view.setTag(R.id.tag_first, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.id.tag_first);
		}
		// The holder's fields are refilled from the current view on every call, so they always
		// match the row being bound.
		holder.selectView = (CheckBox) view.findViewById(R.id.select_btn);
		holder.projectName = (TextView) view.findViewById(R.id.project_name);
		holder.tvRaised = (TextView) view.findViewById(R.id.raised);
		holder.tvTargetDay = (TextView) view.findViewById(R.id.target_day);
		holder.tvTargetMoney = (TextView) view.findViewById(R.id.target_money);
		holder.tvSurplus = (TextView) view.findViewById(R.id.surplus);
		holder.tvProjStatus = (TextView)view.findViewById(R.id.tv_proj_status);
		holder.projectPic = (ImageView) view.findViewById(R.id.project_pic);
		holder.projectProgress = (RoundProgressBar) view
				.findViewById(R.id.project_progress);

		final StockProjectBasicInfo item = mStockProjectBasicInfoList
				.get(position);
		
		view.setTag(R.id.tag_second, item);
		// The checkbox carries the project id as its tag so that the click listener can tell which
		// item was toggled.
		holder.selectView.setTag(item.sprjId);
		
		if(isMyProj){
			// tvProjStatus is null when the inflated layout has no view with that id.
			if(holder.tvProjStatus!=null){
				holder.tvProjStatus.setVisibility(View.VISIBLE);
				// Status codes that are not listed leave the label's text unchanged.
				switch (item.status) {
				case -1:
					holder.tvProjStatus.setText("已删除");
					break;
				case 0:
					holder.tvProjStatus.setText("未提交");
					break;
				case 1:
					holder.tvProjStatus.setText("系统审核");
					break;
				case 100:
					holder.tvProjStatus.setText("正在众筹");
					break;
				case 200:
					holder.tvProjStatus.setText("项目成功");
					break;
				case 300:
					holder.tvProjStatus.setText("项目完成");
					break;
				case 50:
					holder.tvProjStatus.setText("项目到期下线");
					break;
				case 70:
					holder.tvProjStatus.setText("项目未成功下线");
					break;

				default:
					break;
				}
			}
		}
		// Because no checked-change listener is left, the setChecked call further down only
		// restores the state and triggers nothing.
		holder.selectView.setOnCheckedChangeListener(null);
		
		holder.selectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				// In multi mode the set and the checkbox are updated directly, without a redraw.
				// Single mode goes through addOrClearSelect, which clears the other ids and
				// redraws so the previously ticked row unticks.
				if(!isSingle) {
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
		
		long diffTime = WCApplication.getInst().getTimeDifference();
		long serverTime = System.currentTimeMillis() + diffTime;
		// The local clock plus the application's stored offset gives server time in milliseconds.
		// sprjCreateTime is in seconds and sprjMjsj is in days, hence the scaling.
		long usedTime = serverTime - item.sprjCreateTime * 1000L;
		long allTime = item.sprjMjsj * 1000L * 60L * 60L * 24L;
		// Integer division truncates toward zero. A 30-day project created 10.5 days ago leaves
		// 19.5 days and shows 19. Anything under one day, or overdue, gives 0 or less and falls
		// through to project_end below.
		int surplusDay = new Long((allTime - usedTime) / 1000 / 60 / 60/ 24).intValue();

		String dayUnit = mContext.getString(R.string.day);
		String yuanUnit = mContext.getString(R.string.yuan);

		// The unit strings are format patterns that take the value as a string. Investors see
		// their own amount, tzje, instead of the project's raised total.
		String raisedMoney = String.format(yuanUnit, isInvestor == true?item.tzje+"":item.sprjRgje + "");
		String targetMoney = String.format(yuanUnit, item.sprjFinancing + "");
		String targetDay = String.format(dayUnit, item.sprjMjsj + "");
		String surplusStr;
		if (surplusDay > 0)
			surplusStr = String.format(dayUnit, surplusDay + "");
		else
			surplusStr = mContext.getString(R.string.project_end);

		holder.selectView.setVisibility(canEdit == true ? View.VISIBLE: View.GONE);
		holder.selectView.setChecked(isSelect(item.sprjId));
		holder.projectName.setText(item.sprjName);
		
		if (isInvestor) {
			holder.tvRaised.setText("￥"+item.tzje);
			holder.tvTargetDay.setText(item.claim_id);

			// Code 3 picks between two labels depending on whether end_pay, in seconds, is still
			// at or after the server-adjusted current time. Any code other than 2 or 3 leaves
			// tvSurplus unchanged.
			switch (item.pay_status) {
			case 2:
				holder.tvSurplus.setText("已支付");
				break;
			case 3:// 未支付
				long time = System.currentTimeMillis()
						+ WCApplication.getInst().getTimeDifference();
				long end_time = item.end_pay * 1000L;
				if (end_time >= time) 
					holder.tvSurplus.setText("未支付");
				else 
					holder.tvSurplus.setText("已过期");
				
				break;
			default:
				break;
			}
		} else {
			holder.tvRaised.setText(raisedMoney);
			holder.tvTargetDay.setText(targetDay);
			chageTextColor(holder.tvTargetMoney, item.sprjFinancing+"",
					targetMoney);
			holder.tvSurplus.setText(surplusStr );
		}
		
		// Progress comes straight from sprjRgb here, whereas the cursor adapter scales its ring by
		// money amounts.
		holder.projectProgress.setProgress((int) (item.sprjRgb));
		// Cancels any pending load for this recycled ImageView, so a slower request for an earlier
		// item cannot land in this row.
		ImageLoader.getInstance().cancelDisplayTask(holder.projectPic);
		ImageLoader.getInstance().displayImage(item.sprjImageUrl, holder.projectPic);
		return view;
	}

	/**
	 * Per-row view references stored under tag_first on the row view; tag_second holds the bound
	 * item.
	 */
	public static class ViewHolder {
		CheckBox selectView;
		TextView projectName;
		TextView tvRaised;
		TextView tvTargetDay;
		TextView tvTargetMoney;
		TextView tvSurplus;
		TextView tvProjStatus;
		ImageView projectPic;
		RoundProgressBar projectProgress;
	}
}
