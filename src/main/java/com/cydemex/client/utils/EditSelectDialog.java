/*
 * Shows a list of strings as tappable rows in the dialog_content layout of a styled dialog, with a
 * check drawable on the current row. Each row's view id is its index, so a tap dismisses the
 * dialog, moves the check to the tapped row and passes that index to the listener.
 */
package com.cydemex.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydemex.client.R;

public class EditSelectDialog extends Dialog implements View.OnClickListener {

	private TextView mTitle;

	private LinearLayout mContentLayout;

	private DialogInterface.OnClickListener listener;

	TextView mSelectedItem;

	private View divider;

	public EditSelectDialog(Context context) {
		super(context, R.style.EditSelectDialogStyle);
		setContentView(R.layout.dialog_edit_select);

		mTitle = (TextView) findViewById(R.id.dialog_title);
		mContentLayout = (LinearLayout) findViewById(R.id.dialog_content);
		divider = findViewById(R.id.divider);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void hideTitle() {
		mTitle.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds all rows on each call. A currentItem of -2 centres the text; any currentItem
	 * outside 0 to items.length - 1 marks no row. sp10 is 10 times the display density, e.g.
	 * density 2.0 gives 20 px vertical and 40 px horizontal padding.
	 */
	public void setItems(String[] items, int currentItem,
			DialogInterface.OnClickListener listener) {
		this.listener = listener;
		float textSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.font_size_large);

		float density = getContext().getResources().getDisplayMetrics().density;
		int sp10 = (int) (density * 10);

		mContentLayout.removeAllViews();

		for (int i = 0; i < items.length; i++) {
			TextView tv = new TextView(getContext());
			tv.setBackgroundResource(android.R.drawable.list_selector_background);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setTextColor(Color.BLACK);
			if(currentItem == -2){
				tv.setGravity(Gravity.CENTER);
			} else {
				tv.setGravity(Gravity.CENTER_VERTICAL);
			}
			
			tv.setText(items[i]);
			tv.setPadding(sp10 * 2, sp10, sp10 * 2, sp10);
			tv.setOnClickListener(this);
			tv.setId(i);
			mContentLayout.addView(tv, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			if (i == currentItem) {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_dialog_item_selector, 0);
				mSelectedItem = tv;
			}

			// Adds a 2-pixel divider between rows but none after the last.
			if (i < items.length - 1) {
				View view = new View(getContext());
				view.setBackgroundColor(getContext().getResources().getColor(
						R.color.list_divider));
				mContentLayout.addView(view, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 2));
			}
		}
	}

	/**
	 * Dismisses first, moves the check only when a different row was tapped, and reports the index
	 * even when the same row is tapped again.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
		if (mSelectedItem != v) {
			if (mSelectedItem != null) {
				mSelectedItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);
			}
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_dialog_item_selector, 0);
			mSelectedItem = (TextView) v;
		}

		if (listener != null) {
			listener.onClick(this, v.getId());
		}
	}
}
