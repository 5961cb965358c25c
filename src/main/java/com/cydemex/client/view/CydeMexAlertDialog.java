/*
 * Builds and shows a styled Android dialog through a nested Builder. The setters only store text,
 * listeners, list items, a custom view or an input field. create() inflates one fixed layout,
 * looks up its panels, and fills the message, title, custom view, choice list and buttons in that
 * order. It then sizes and centers the window and links the dialog back to the builder. The
 * dialog's getButton, setTitle and setMessage forward to that builder, so they need a dialog
 * returned by create() or show(). Choice lists use an inner adapter that keeps selection state per
 * row and writes multi-choice toggles back into the caller's array.
 */
package com.cydemex.client.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydemex.client.R;

public class CydeMexAlertDialog extends Dialog {
	public static final String TAG = CydeMexAlertDialog.class.getSimpleName();
	/**
	 * Set only by Builder.create(), which is what lets the forwarding methods below reach the
	 * inflated views.
	 */
	private Builder mBuilder;

	public CydeMexAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public CydeMexAlertDialog(Context context) {
		super(context);
	}
	
	/**
	 * Returns the builder's button for a Dialog.BUTTON_* constant, or null for any other value.
	 */
	public Button getButton(int whichButton)
	{
		return mBuilder.getButton(whichButton);
	}
	/**
	 * After create() the builder's title view exists, so the new title is shown at once; an empty
	 * title hides the whole title panel.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mBuilder.setTitle(title);
	}

	/**
	 * After create() this redraws the message at once; a non-empty message also hides the list
	 * view.
	 */
	public void setMessage(CharSequence message) {
		mBuilder.setMessage(message);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Holds every option until create(); the view fields stay null until initViews runs inside
	 * create(), which is why setTitle and setMessage check them before redrawing.
	 */
	public static class Builder {
		private Context context;
		private ListAdapter mAdapter;
		private LinearLayout buttonLayout, mButtonLayout;
		private CharSequence message;
		private CharSequence title;
		private String mButtonNegativeText;
		private String mButtonPositiveText;
		private String mButtonNeutralText;

		DialogInterface.OnClickListener mButtonNegativeListener;
		Button mButtonPositive;
		private Button mButtonNegative;
		private Button mButtonNeutral;
		DialogInterface.OnClickListener mButtonPositiveListener,
				mButtonNeutralListener;
		private OnCancelListener cancelListener;
		private TextView msgTextView, mTitleView;
		private LinearLayout titleLayoutPanel;
		private CharSequence[] mItems;
		private ListView mListView;
		private FrameLayout customPanel, custom;
		private boolean[] mCheckedItems;
		private DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
		DialogInterface.OnClickListener mItemOnClickListener;
		/**
		 * -1 means no row starts selected, because initSelect(-1) matches no position.
		 */
		private int mCheckedItem = -1;
		private View mView;
		DialogCloseListener mDialogCloseListener;
		private boolean mIsMultiChoice;
		boolean mIsSingleChoice;

		/**
		 * Only the five-argument setView sets this flag, and setViewPanel applies padding only
		 * when it is true.
		 */
		private boolean mViewSpacingSpecified = false;

		private int mViewSpacingLeft;

		private int mViewSpacingTop;

		private int mViewSpacingRight;

		private int mViewSpacingBottom;

		private View buttonLayoutLine, buttonGapLine2, buttonGapLine1,
				contentView;
		private EditText mEditText;
		/**
		 * Starts as the prefilled content, then afterTextChanged updates it on each edit; the
		 * positive button hands it to mInputModeTextUpdateListener.
		 */
		String inputText;
		InputModeTextUpdateListener mInputModeTextUpdateListener;
		private Resources mResources;

		private boolean cancelable = true;

		private boolean isInputMode = false;

		/**
		 * -1 makes create() fall back to R.style.liveStorageDialogStyle.
		 */
		private int theme = -1;
		
		/**
		 * Consulted only by the positive button: when isCloseDialog() returns false, the dialog
		 * stays open after the click.
		 */
		public void setIsDialogCloseListener(DialogCloseListener mDialogCloseListener) {
			this.mDialogCloseListener = mDialogCloseListener;
		}

		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		public Context getContext() {
			return context;
		}

		public Builder(Context context) {
			this.context = context;
			this.theme = -1;
		}

		public Builder(Context context, int theme) {
			this.context = context;
			this.theme = theme;
		}

		/**
		 * When items is non-empty, setChoicePanel builds its own adapter from it, and that adapter
		 * takes precedence over one passed to the other overload.
		 */
		public Builder setSingleChoiceItems(CharSequence[] items,
				int checkedItem, DialogInterface.OnClickListener listener) {
			mItems = items;
			mItemOnClickListener = listener;
			mCheckedItem = checkedItem;
			mIsSingleChoice = true;
			return this;
		}

		/**
		 * This adapter is used only when no non-empty item array is set. Rows then report clicks
		 * through an OnItemClickListener that calls listener without a null check, and the dialog
		 * stays open afterwards because that path runs only while mIsSingleChoice is true.
		 */
		public Builder setSingleChoiceItems(ListAdapter adapter,
				int checkedItem, DialogInterface.OnClickListener listener) {
			this.mAdapter = adapter;
			Log.d(TAG, " this.mAdapter = adapter, adapter == null : "
					+ (adapter == null));
			mItemOnClickListener = listener;
			mCheckedItem = checkedItem;
			mIsSingleChoice = true;
			return this;
		}

		/**
		 * The adapter writes each toggle back into checkedItems, so the caller can read the final
		 * state from its own array.
		 */
		public Builder setMultiChoiceItems(CharSequence[] items,
				boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			mItems = items;
			mOnCheckboxClickListener = listener;
			mCheckedItems = checkedItems;
			mIsMultiChoice = true;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/**
		 * Replaces any earlier custom view with the input layout and keeps a reference to its
		 * EditText. The TextWatcher touches mButtonPositive, which exists only after create(), so
		 * it is added after setText: the prefilled content therefore fires no callback before the
		 * buttons exist.
		 */
		public Builder
				enterInputMode(CydeMexAlertDialog.InputModeTextUpdateListener listener,
                                     int maxLength, CharSequence hint, CharSequence content) {
			this.isInputMode = true;
			setView(LayoutInflater.from(getContext()).inflate(
					R.layout.live_storage_input_dialog_view, null));
			mEditText = (EditText) mView
					.findViewById(R.id.custom_dialog_content);
			// A positive maxLength caps both the field width in ems and the number of characters;
			// zero or a negative value leaves both unlimited.
			if (maxLength > 0) {
				mEditText.setMaxEms(maxLength);
				mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						maxLength) }); // 最大输入长度
			}
			if (!TextUtils.isEmpty(hint)) {
				mEditText.setHint(hint);
			}
			if (!TextUtils.isEmpty(content)) {
				mEditText.setText(content);
				// Seeding inputText here means an unedited field still passes its prefilled value
				// to textUpdate.
				inputText = content.toString();
			}
			mEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					Log.d("TextWatcher", "--" + s.toString());
					inputText = s.toString();
					// For example, deleting the last character disables the positive button, and
					// typing one character enables it again.
					if (TextUtils.isEmpty(s.toString())) {
						mButtonPositive.setFocusable(false);
						mButtonPositive.setClickable(false);
					} else {
						mButtonPositive.setFocusable(true);
						mButtonPositive.setClickable(true);
					}
				}
			});
			this.mInputModeTextUpdateListener = listener;
			return this;
		}

		/**
		 * The four spacings become padding, in pixels, on the frame that holds the view.
		 */
		public Builder setView(View view, int viewSpacingLeft,
				int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
			mView = view;
			mViewSpacingSpecified = true;
			mViewSpacingLeft = viewSpacingLeft;
			mViewSpacingTop = viewSpacingTop;
			mViewSpacingRight = viewSpacingRight;
			mViewSpacingBottom = viewSpacingBottom;
			return this;
		}

		/**
		 * Set the message to display.
		 * 
		 * @param message
		 *            The message to display
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setMessage(CharSequence message) {
			// Before create() msgTextView is null, so the value is only stored and create()
			// applies it later.
			this.message = message;
			if (msgTextView != null) {
				setMessagePanel();
			}
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage((String) context.getText(message));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			if (mTitleView != null) {
				setTitlePanel();
			}
			return this;
		}

		public Builder setTitle(int title) {
			return setTitle((String) context.getText(title));
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			return setPositiveButton(
					(String) context.getText(positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			mButtonPositiveText = positiveButtonText;
			mButtonPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			return setNegativeButton((String) context.getText(negativeButtonText),
					listener);
		}

		public Builder setNeutralButton(int textId, OnClickListener listener) {
			return setNeutralButton(context.getText(textId), listener);
		}

        public Builder setNeutralButton(CharSequence text,
                OnClickListener listener) {
            mButtonNeutralText = text == null ? null : text.toString();
            mButtonNeutralListener = listener;
            return this;
        }
		
		public Builder setOnCancelListener(OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			mButtonNegativeText = negativeButtonText;
			mButtonNegativeListener = listener;
			return this;
		}
		
		/**
		 * Returns null before create() has run initViews, or for an unknown constant.
		 */
		public Button getButton(int whichButton) {
            Button mButton = null;

            switch (whichButton) {
                case Dialog.BUTTON_POSITIVE:
                	mButton = mButtonPositive;
                    break;
                case Dialog.BUTTON_NEGATIVE:
                	mButton = mButtonNegative;
                    break;
                case Dialog.BUTTON_NEUTRAL:
                	mButton = mButtonNeutral;
                    break;
            }
            return mButton;
		}

		/**
		 * Returns the frame that hosts the custom view; it is null until create().
		 */
		public ViewGroup getView() {
			return custom;
		}

		/**
		 * Each call inflates a new layout and a new dialog, but all of them share this builder's
		 * options.
		 */
		public CydeMexAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			CydeMexAlertDialog dialog = new CydeMexAlertDialog(context,
					(theme == -1) ? R.style.liveStorageDialogStyle : theme);
			View layout = inflater.inflate(R.layout.live_storage_custom_dialog,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Must run before the panel methods, which dereference the looked-up views.
			initViews(layout);
			if(cancelListener != null)
			{
				dialog.setOnCancelListener(cancelListener);
			}
			setMessagePanel();
			setTitlePanel();
			setViewPanel();
			// Runs after setMessagePanel so that a choice list can hide the message again.
			setChoicePanel(dialog);
			setButtonsPanel(dialog);
			// Runs last among the panels because it reads the visibility that the title and button
			// steps set.
			setListViewPadding();
			// Input mode always hides the message text, even when a message was set.
			if (isInputMode) {
				msgTextView.setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.CENTER;
			// The window width comes from R.dimen.dialog_width rather than from the content, with
			// the dialog centered on screen.
			params.width = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_width);
			window.setAttributes(params);
			dialog.setCancelable(cancelable);
			window.setDimAmount(0.2f);

			// Lets the dialog's getButton, setTitle and setMessage reach this builder's views.
			dialog.mBuilder = this;
			return dialog;
		}

		/**
		 * Drops the list's top margin when a title sits above it and its bottom margin when
		 * buttons sit below it. For example, with the title shown and no buttons, top = 0 and
		 * bottom = lvPadding.
		 */
		private void setListViewPadding() {
			if (mListView != null
					&& mButtonLayout != null) {
				LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int lvPadding = context.getResources().getDimensionPixelSize(
						R.dimen.dialog_listview_padding);
				int bottom = lvPadding, top = lvPadding;
				if (mButtonLayout.getVisibility() == View.VISIBLE) {
					bottom = 0;
				}
				if (titleLayoutPanel.getVisibility() == View.VISIBLE) {
					top = 0;
				}
				listViewParams.setMargins(0, top, 0, bottom);
				mListView.setLayoutParams(listViewParams);
			}
		}

		/**
		 * An empty message leaves both views as the layout defines them; a non-empty one shows the
		 * text and hides the list.
		 */
		private void setMessagePanel() {
			if (!TextUtils.isEmpty(message)) {
				msgTextView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				msgTextView.setText(message);
			}
		}

		private void setTitlePanel() {
			if (titleLayoutPanel != null) {
				if (TextUtils.isEmpty(title)) {
					titleLayoutPanel.setVisibility(View.GONE);
				} else {
					mTitleView.setText(title);
					titleLayoutPanel.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Single choice wins when both modes are set. A multi-choice setup with no items changes
		 * nothing, so the message stays visible.
		 */
		private void setChoicePanel(final CydeMexAlertDialog dialog) {
			if (mIsSingleChoice) {
				msgTextView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (mItems != null && mItems.length > 0) {
					mAdapter = new MySingleOrMultiAdapter(mItems, context,
							dialog, mItemOnClickListener);
					mListView.setAdapter(mAdapter);
				} else {
					mListView.setAdapter(mAdapter);
					mListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView parent,
										View v, int position, long id) {
									mItemOnClickListener.onClick(dialog,
											position);
									if (!mIsSingleChoice) {
										dialog.dismiss();
									}
								}
							});
				}

			} else if (mIsMultiChoice) {
				if (mItems != null && mItems.length > 0) {
					msgTextView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter = new MySingleOrMultiAdapter(mItems, context,
							dialog, mOnCheckboxClickListener);
					mListView.setAdapter(mAdapter);
				}
			}
		}

		/**
		 * Caches every view by id from the freshly inflated layout, so a later create() rebinds
		 * these fields to the newest dialog.
		 */
		private void initViews(View layout) {
			mButtonLayout = (LinearLayout) layout
					.findViewById(R.id.button_layout);
			buttonLayout = (LinearLayout) layout
					.findViewById(R.id.dialog_buttons);
			msgTextView = (TextView) layout.findViewById(R.id.dialog_msg);
			mTitleView = (TextView) layout.findViewById(R.id.dialog_title);
			mButtonPositive = (Button) layout.findViewById(R.id.dialog_confirm);
			mButtonNegative = (Button) layout.findViewById(R.id.dialog_cancel);
			mButtonNeutral = (Button) layout.findViewById(R.id.dialog_middle);
			mListView = (ListView) layout.findViewById(R.id.dialog_lv);
			titleLayoutPanel = (LinearLayout) layout
					.findViewById(R.id.dialog_title_panel);
			buttonGapLine1 = (View) layout.findViewById(R.id.button_gap_line_1);
			buttonGapLine2 = (View) layout.findViewById(R.id.button_gap_line_2);
			customPanel = (FrameLayout) layout.findViewById(R.id.customPanel);
			custom = (FrameLayout) layout.findViewById(R.id.custom);
			buttonLayoutLine = (View) layout
					.findViewById(R.id.button_layout_gap_line);
			mResources = getContext().getResources();

		}

		private void setButtonsPanel(final CydeMexAlertDialog dialog) {
			int count = 0;
			View lastButton = null;
			if (!TextUtils.isEmpty(mButtonNegativeText)) {
				mButtonNegative.setText(mButtonNegativeText);
				mButtonNegative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mButtonNegativeListener != null) {
							mButtonNegativeListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
						Log.d("UnicomAlertDialog",
								("mDialogCloseListener==null--mDialogCloseListener.isCloseDialog()"));
						// The negative button dismisses unconditionally; the close listener is not
						// consulted here.
						dialog.dismiss();

					}
				});
				count++;
				lastButton = mButtonNegative;
			} else {
				mButtonNegative.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mButtonPositiveText)) {
				mButtonPositive.setText(mButtonPositiveText);
				mButtonPositive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mButtonPositiveListener != null) {
							mButtonPositiveListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
						// Runs after the positive listener. It receives inputText, which holds the
						// prefilled content until the user edits the field.
						if (mInputModeTextUpdateListener != null) {
							mInputModeTextUpdateListener.textUpdate(inputText,
									dialog);
						}
						// The dialog dismisses unless a close listener is set and returns false,
						// for example so it stays open while the input is rejected.
						if (mDialogCloseListener == null
								|| mDialogCloseListener.isCloseDialog()) {
							Log.d("UnicomAlertDialog",
									"mDialogCloseListener==null||mDialogCloseListener.isCloseDialog()");
							dialog.dismiss();
						}
					}
				});
				count++;
				lastButton = mButtonPositive;
				// In input mode with an empty field the positive button starts unclickable. Only
				// afterTextChanged makes it clickable again, once the text is non-empty.
				if (isInputMode && TextUtils.isEmpty(inputText)) {
					mButtonPositive.setFocusable(false);
					mButtonPositive.setClickable(false);
				}
			} else {
				mButtonPositive.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mButtonNeutralText)) {
                mButtonNeutral.setText(mButtonNeutralText);
                mButtonNeutral.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mButtonNeutralListener != null) {
                        	mButtonNeutralListener.onClick(dialog,
			                                DialogInterface.BUTTON_NEUTRAL);
                        }
                        // The neutral button, like the negative one, always dismisses.
                        dialog.dismiss();
                    }
                });
                buttonGapLine2.setVisibility(View.VISIBLE);
                count++;
                lastButton = mButtonNeutral;
            } else {
            	mButtonNeutral.setVisibility(View.GONE);
            }
			Log.d("mButtonLayout",
					"mButtonLayout : " + mButtonLayout.getWidth() + "-"
							+ context.getResources().getDisplayMetrics().density);
			
			if (count == 1 && lastButton != null) {
				buttonGapLine1.setVisibility(View.GONE);
				buttonGapLine2.setVisibility(View.GONE);
			} else if (count == 0) {
				mButtonLayout.setVisibility(View.GONE);
			} else if (count == 2) {
				buttonGapLine1.setVisibility(View.GONE);
			}
			// Hides the line above the buttons when the dialog shows only a title and buttons,
			// with no message, custom view or list.
			if (mButtonLayout.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(message)
					&& !TextUtils.isEmpty(title)
					&& customPanel.getVisibility() == View.GONE
					&& mListView.getVisibility() == View.GONE) {
				buttonLayoutLine.setVisibility(View.GONE);

			}
		}

		/**
		 * A View can have only one parent, so mView is detached from any earlier parent first.
		 * This lets a second create() move the view into the new dialog instead of failing in
		 * addView.
		 */
		private void setViewPanel() {

			if (mView != null && custom != null) {
				if (custom.getChildCount() > 0) {
					custom.removeAllViews();
				}
				if (mView.getParent() instanceof ViewGroup) {
					((ViewGroup) mView.getParent()).removeView(mView);
				}
				custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				/* .............设置间距 */
				if (mViewSpacingSpecified) {
					custom.setPadding(mViewSpacingLeft, mViewSpacingTop,
							mViewSpacingRight, mViewSpacingBottom);
				}
			} else {
				// Without a custom view the whole panel is hidden so it takes no space.
				customPanel.setVisibility(View.GONE);
			}

		}

		/**
		 * Builds a new dialog on every call, shows it, and returns it so the caller can dismiss it
		 * or read its buttons.
		 */
		public CydeMexAlertDialog show() {
			CydeMexAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * Inner, not static, because it reads the builder's mCheckedItem and mCheckedItems. It
		 * fixes single or multi mode by which constructor runs.
		 */
		public class MySingleOrMultiAdapter extends BaseAdapter {

			private CharSequence[] mItems;
			private LayoutInflater mInflater;
			/**
			 * Maps each row position to its checked state, and every getView call reads from it.
			 */
			SparseBooleanArray mSelectedArray = new SparseBooleanArray();
			boolean isSingleMode = true;
			OnClickListener mItemOnClickListener;
			OnMultiChoiceClickListener mOnCheckboxClickListener;
			Dialog mDialog;

			public MySingleOrMultiAdapter(CharSequence[] items, Context context,
					Dialog dialog, OnClickListener listener) {
				isSingleMode = true;
				mItems = items;
				mDialog = dialog;
				mItemOnClickListener = listener;
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Selects the requested row; -1 or an out-of-range index leaves every row
				// unchecked.
				initSelect(mCheckedItem);
			}

			public MySingleOrMultiAdapter(CharSequence[] items, Context context,
					Dialog dialog, OnMultiChoiceClickListener listener) {
				isSingleMode = false;
				mItems = items;
				mDialog = dialog;
				mOnCheckboxClickListener = listener;
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// In multi mode this first marks every row false, then copies as many flags as
				// both arrays hold. For example, with 5 items and 3 flags, rows 3 and 4 stay
				// unchecked.
				initSelect(0);
				if (mCheckedItems != null) {
					for (int i = 0; i < mItems.length && i < mCheckedItems.length; i++) {
						mSelectedArray.put(i, mCheckedItems[i]);
					}
				}
			}

			/**
			 * In single mode this both clears the old choice and marks the new one, which is how a
			 * click moves the radio selection.
			 */
			final void initSelect(int initPosition) {
				if (mItems != null && mItems.length > 0) {
					for (int i = 0; i < mItems.length; i++) {
						if (i == initPosition && isSingleMode) {
							mSelectedArray.put(i, true);
						} else {
							mSelectedArray.put(i, false);
						}
					}
				}
			}

			@Override
			public int getCount() {
				return mItems.length;
			}

			@Override
			public Object getItem(int position) {
				return mItems[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * A recycled row is reused only when it is a RelativeLayout carrying a holder. The
			 * click listener is set again on every bind because a recycled row may now show a
			 * different position.
			 */
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				SingleOrMultiViewHolder holder = null;
				if (convertView == null
						|| !(convertView instanceof RelativeLayout)) {
					convertView = mInflater.inflate(
							R.layout.custom_dialog_listview_item, null, false);
					holder = new SingleOrMultiViewHolder();
					holder.tv = (TextView) convertView.findViewById(R.id.tv);
					holder.rb = (RadioButton) convertView.findViewById(R.id.rb);
					holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
					convertView.setTag(holder);
				} else {
					holder = (SingleOrMultiViewHolder) convertView.getTag();
				}

				holder.tv.setText(mItems[position]);
				if (isSingleMode) {
					holder.cb.setVisibility(View.GONE);
					holder.rb.setVisibility(View.VISIBLE);
					holder.rb.setChecked(mSelectedArray.get(position));
				} else {
					holder.rb.setVisibility(View.GONE);
					holder.cb.setVisibility(View.VISIBLE);
					holder.cb.setChecked(mSelectedArray.get(position));
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In single mode, clicking the row that is already checked skips the
						// redraw but still notifies the listener; neither mode dismisses the
						// dialog here.
						boolean isChecked = mSelectedArray.get(position);
						if (isSingleMode) {
							if (!isChecked) {
								initSelect(position);
								notifyDataSetChanged();
							}
							if (mItemOnClickListener != null) {
								mItemOnClickListener.onClick(mDialog, position);
							}
						} else {
							// In multi mode the row is toggled, the caller's array is mirrored
							// when it is long enough, and the listener receives the new state.
							mSelectedArray.put(position, !isChecked);
							if (mCheckedItems != null && position < mCheckedItems.length) {
								mCheckedItems[position] = !isChecked;
							}
							notifyDataSetChanged();
							if (mOnCheckboxClickListener != null) {
								mOnCheckboxClickListener.onClick(mDialog,
										position, !isChecked);
							}
						}

					}
				});
				return convertView;
			}

		};

	}

	/**
	 * Caches a row's views in its tag so getView avoids repeated findViewById calls.
	 */
	static class SingleOrMultiViewHolder {
		TextView tv;
		RadioButton rb;
		CheckBox cb;
	}

	/**
	 * Lets the caller veto the automatic dismiss after the positive button.
	 */
	public interface DialogCloseListener {
		boolean isCloseDialog();
	}

	/**
	 * Called after the positive button's own listener, with the current field text and the dialog.
	 */
	public interface InputModeTextUpdateListener {
		void textUpdate(String text, final CydeMexAlertDialog dialog);
	}
}
