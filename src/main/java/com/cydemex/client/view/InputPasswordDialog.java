/*
 * Builds a centered custom dialog from the live_storage_custom_dialog layout, with an optional
 * title, message, custom view, single- or multi-choice list and up to three buttons. Builder only
 * stores settings until create(), which inflates the layout, looks up its views, then fills the
 * message, title, custom view, list and button panels in that order before sizing and dimming the
 * window. In input mode an EditText layout becomes the custom view: the positive button ignores
 * taps while the field is empty, and its click passes the text to an InputModeTextUpdateListener
 * and lets a DialogCloseListener decide whether to dismiss. The dialog itself holds no views and
 * forwards getButton, setTitle and setMessage to the Builder that created it.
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

/**
 * Dialog whose views are owned by the Builder that built it; the public methods here only forward
 * to that builder.
 */
public class InputPasswordDialog extends Dialog {
    public static final String TAG = InputPasswordDialog.class.getSimpleName();
    /**
     * Assigned only in Builder.create(), so the forwarding methods below need an instance obtained
     * from the Builder rather than from these constructors.
     */
    private InputPasswordDialog.Builder mBuilder;

    public InputPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InputPasswordDialog(Context context) {
        super(context);
    }

    /**
     * Accepts the DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL constants and
     * returns the matching builder button, or null for any other value.
     */
    public Button getButton(int whichButton) {
        return mBuilder.getButton(whichButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle so the text goes into the layout's own title view; since the
        // builder's views already exist after create, the title panel is refreshed at once.
        this.mBuilder.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        this.mBuilder.setMessage(message);
    }

    /**
     * Setters store values and return this for chaining; after create() has bound the view fields,
     * setTitle and setMessage also update the live views.
     */
    public static class Builder {
        private Context context;

        private OnCancelListener cancelListener;

        private CharSequence title;

        private CharSequence message;

        private boolean mIsSingleChoice;

        private boolean mIsMultiChoice;

        android.content.DialogInterface.OnClickListener mItemOnClickListener;

        private android.content.DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        /**
         * -1 means no theme was given, and create() then falls back to
         * R.style.liveStorageDialogStyle.
         */
        private int theme = -1;

        private String mButtonPositiveText;

        android.content.DialogInterface.OnClickListener mButtonPositiveListener;

        private String mButtonNegativeText;

        android.content.DialogInterface.OnClickListener mButtonNegativeListener;

        private String mButtonNeutralText;

        android.content.DialogInterface.OnClickListener mButtonNeutralListener;

        private CharSequence[] mItems;

        private ListAdapter mAdapter;
        /**
         * Preselected single-choice row; initSelect marks the row whose index equals this, so -1
         * matches no row and nothing starts checked.
         */
        private int mCheckedItem = -1;

        private TextView msgTextView;

        private LinearLayout titleLayoutPanel;

        private View mView;

        private View buttonGapLine1, buttonGapLine2;

        private LinearLayout buttonLayout;

        private FrameLayout customPanel;

        private FrameLayout custom;

        private TextView mTitleView;

        private Button mButtonPositive;

        private Button mButtonNegative;

        private ListView mListView;

        private Button mButtonNeutral;

        private Resources mResources;

        private LinearLayout mButtonLayout;

        private View buttonLayoutLine;

        /**
         * The caller's own array: multi-choice clicks write the new state back into it, so the
         * caller can read the final selection from it.
         */
        private boolean[] mCheckedItems;

        /**
         * Becomes true only through the five-argument setView, and only then does setViewPanel
         * apply the stored padding.
         */
        private boolean mViewSpacingSpecified = false;

        private int mViewSpacingLeft;

        private int mViewSpacingTop;

        private int mViewSpacingRight;

        private int mViewSpacingBottom;

        private EditText mEditText;

        /**
         * Handed to Dialog.setCancelable in create(); the default true lets back or outside
         * touches cancel.
         */
        private boolean cancelable = true;

        /**
         * Set by enterInputMode; create() then hides the message view, and setButtonsPanel starts
         * the positive button inert when no text is present.
         */
        private boolean isInputMode = false;

        InputModeTextUpdateListener mInputModeTextUpdateListener;

        /**
         * Current text of the input field, kept up to date by the TextWatcher and passed to
         * textUpdate on a positive click; stays null if nothing was prefilled or typed.
         */
        String inputText;

        /**
         * Consulted only by the positive button; the negative and neutral buttons always dismiss.
         */
        DialogCloseListener mDialogCloseListener;

        public void setIsDialogCloseListener(DialogCloseListener listener) {
            mDialogCloseListener = listener;
        }

        // 设置对话框是否可取消
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public Context getContext() {
            return this.context;
        }

        /**
         * Array-based single choice: setChoicePanel wraps the items in MySingleOrMultiAdapter,
         * which draws the radio buttons and reports clicks itself. A null or empty array falls
         * through to the adapter path.
         */
        public InputPasswordDialog.Builder setSingleChoiceItems(
                CharSequence[] items, int checkedItem,
                android.content.DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemOnClickListener = listener;
            mCheckedItem = checkedItem;
            mIsSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         * This uses a {@link android.widget.ListAdapter} for populating the
         * list.
         *
         * @param adapter     The {@link android.widget.ListAdapter} to supply the list
         *                    of items
         * @param checkedItem specifies which item is checked. If -1 no items are
         *                    checked.
         * @param listener    notified when an item on the list is clicked. The
         *                    dialog will not be dismissed when an item is clicked. It
         *                    will only be dismissed if clicked on a button, if no
         *                    buttons are supplied it's up to the user to dismiss the
         *                    dialog.
         * @return
         */
        public InputPasswordDialog.Builder setSingleChoiceItems(
                ListAdapter adapter, int checkedItem,
                android.content.DialogInterface.OnClickListener listener) {
            // setChoicePanel uses this adapter only when no non-empty item array is set; clicks
            // then arrive through the ListView's OnItemClickListener, which calls the listener
            // without a null check, so a listener is required here.
            mAdapter = adapter;
            Log.d(TAG, " this.mAdapter = adapter, adapter == null : " + (adapter == null));
            mItemOnClickListener = listener;
            mCheckedItem = checkedItem;
            mIsSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param items    the items to be displayed.
         * @param listener notified when an item on the list is checked or unchecked.
         * @return
         */
        public InputPasswordDialog.Builder setMultiChoiceItems(CharSequence[] items,
                                                               boolean[] checkedItems,
                                                               android.content.DialogInterface.OnMultiChoiceClickListener listener) {
            // Multi choice is applied only when single choice was not also set, because
            // setChoicePanel tests mIsSingleChoice first, and only with a non-empty array.
            mItems = items;
            mOnCheckboxClickListener = listener;
            mCheckedItems = checkedItems;
            mIsMultiChoice = true;
            return this;
        }

        /**
         * Set a custom view to be the contents of the Dialog.
         *
         * @param view
         * @return
         */
        public InputPasswordDialog.Builder setView(View view) {
            // Replaces any earlier view, including the one enterInputMode inflated, but leaves
            // padding from the five-argument overload in effect.
            this.mView = view;
            return this;
        }

        /**
         * Turns the dialog into a text prompt. A positive maxNumber limits input length, e.g. 6
         * installs LengthFilter(6) so a seventh character is rejected, and also caps the field's
         * width at 6 ems; zero or negative leaves both unlimited.
         */
        public InputPasswordDialog.Builder enterInputMode(InputModeTextUpdateListener listener,
                                                          int maxNumber,
                                                          CharSequence hint, CharSequence text) {
            isInputMode = true;
            InputPasswordDialog.Builder builder = setView(LayoutInflater
                    .from(getContext()).inflate(
                            R.layout.live_storage_input_dialog_view, null));
            mEditText = (EditText) mView
                    .findViewById(R.id.custom_dialog_content);
            if (maxNumber > 0) {
                mEditText.setMaxEms(maxNumber);
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        maxNumber)});
            }
            if (!TextUtils.isEmpty(hint))
                mEditText.setHint(hint);
            if (!TextUtils.isEmpty(text)) {
                mEditText.setText(text);
                // Recording the prefill means the positive button starts active and textUpdate
                // receives this text even if the user never edits it.
                inputText = text.toString();
            }
            // The watcher is added after setText so that prefilled text does not fire
            // afterTextChanged before create() has assigned mButtonPositive.
            mEditText.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void onTextChanged(
                                CharSequence s,
                                int start,
                                int before,
                                int count) {
                        }

                        @Override
                        public void beforeTextChanged(
                                CharSequence s,
                                int start,
                                int count,
                                int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Toggles focusable and clickable rather than enabled, so the button
                            // keeps its look but ignores taps while the field is empty; erasing
                            // all text therefore disables it again.
                            inputText = s.toString();
                            if (TextUtils.isEmpty(s.toString())) {
                                mButtonPositive.setFocusable(false);
                                mButtonPositive.setClickable(false);
                            } else {
                                mButtonPositive.setFocusable(true);
                                mButtonPositive.setClickable(true);
                            }
                        }
                    });
            // Called by the positive button after mButtonPositiveListener and before the close
            // decision.
            mInputModeTextUpdateListener = listener;
            return builder;
        }

        /**
         * The four spacing values become the padding of the custom container in pixels when
         * setViewPanel runs.
         */
        public InputPasswordDialog.Builder setView(View view,
                                                   int viewSpacingLeft,
                                                   int viewSpacingTop, int viewSpacingRight,
                                                   int viewSpacingBottom) {
            mView = view;
            mViewSpacingSpecified = true;
            mViewSpacingLeft = viewSpacingLeft;
            mViewSpacingTop = viewSpacingTop;
            mViewSpacingRight = viewSpacingRight;
            mViewSpacingBottom = viewSpacingBottom;
            return this;
        }

        /**
         * Before create() msgTextView is null and the text is only stored; afterwards the panel is
         * refreshed at once. An empty message changes no view, so text already shown stays
         * visible.
         */
        public InputPasswordDialog.Builder setMessage(CharSequence message) {
            this.message = message;
            if (msgTextView != null)
                setMessagePanel();
            return this;
        }

        /**
         * Resolves the string resource with context.getText and then behaves like the CharSequence
         * overload.
         */
        public InputPasswordDialog.Builder setMessage(int message) {
            return setMessage((String) context.getText(message));
        }

        /**
         * Before create() only stored; afterwards an empty title hides the whole title panel and a
         * non-empty one shows it.
         */
        public InputPasswordDialog.Builder setTitle(CharSequence title) {
            this.title = title;
            if (mTitleView != null)
                setTitlePanel();
            return this;
        }

        public InputPasswordDialog.Builder setTitle(int title) {
            return setTitle((String) context.getText(title));
        }

        /**
         * Set a Button listener when the positive button in the dialog is
         * clicked.
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public InputPasswordDialog.Builder setPositiveButton(
                int positiveButtonText,
                android.content.DialogInterface.OnClickListener listener) {
            // Resolves the resource text, then stores it like the String overload; the button
            // appears only if that text is non-empty.
            return setPositiveButton(
                    (String) context.getText(positiveButtonText), listener);
        }

        public InputPasswordDialog.Builder setPositiveButton(
                String positiveButtonText,
                android.content.DialogInterface.OnClickListener listener) {
            this.mButtonPositiveText = positiveButtonText;
            this.mButtonPositiveListener = listener;
            return this;
        }

        public InputPasswordDialog.Builder setNegativeButton(
                int negativeButtonText,
                android.content.DialogInterface.OnClickListener listener) {
            return setNegativeButton(
                    (String) context.getText(negativeButtonText), listener);
        }

        public InputPasswordDialog.Builder setNeutralButton(int textId,
                                                            OnClickListener listener) {
            // Resource variant of setNeutralButton; a neutral button makes setButtonsPanel show
            // the second divider line.
            return setNeutralButton(context.getText(textId), listener);
        }

        public InputPasswordDialog.Builder setNeutralButton(
                CharSequence text, OnClickListener listener) {
            // Only the plain text is kept; any styling is dropped.
            mButtonNeutralText = text == null ? null : text.toString();
            mButtonNeutralListener = listener;
            return this;
        }

        public InputPasswordDialog.Builder setOnCancelListener(
                final OnCancelListener listener) {
            // Registered on the dialog in create(), so it must be set before create() to take
            // effect.
            cancelListener = listener;
            return this;
        }

        /**
         * Set a Button listener when the negative button in the dialog is
         * clicked.
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public InputPasswordDialog.Builder setNegativeButton(
                String negativeButtonText,
                android.content.DialogInterface.OnClickListener listener) {
            this.mButtonNegativeText = negativeButtonText;
            this.mButtonNegativeListener = listener;
            return this;
        }

        /**
         * Returns the view fields bound by the latest create(); before create() every case yields
         * null.
         */
        public Button getButton(int whichButton) {
            Button mButton;
            switch (whichButton) {

                case DialogInterface.BUTTON_POSITIVE:
                    mButton = mButtonPositive;
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    mButton = mButtonNegative;
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    mButton = mButtonNeutral;
                    break;

                default:
                    mButton = null;
            }
            return mButton;
        }

        /**
         * Returns the frame that holds the custom view; null until create() has run initViews.
         */
        public ViewGroup getView() {
            return this.custom;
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
         * Each call inflates a fresh layout and dialog and rebinds every view field to it. The
         * order matters: initViews must precede all panel setters; setChoicePanel follows
         * setMessagePanel so a list hides the message; setButtonsPanel reads customPanel and list
         * visibility set earlier; setListViewPadding comes last because it reads button and title
         * visibility.
         */
        public InputPasswordDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            InputPasswordDialog dialog = new InputPasswordDialog(context, theme == -1 ? R.style.liveStorageDialogStyle : theme);
            View layout = inflater.inflate(R.layout.live_storage_custom_dialog,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            initViews(layout);

            if (cancelListener != null)
                dialog.setOnCancelListener(cancelListener);

            setMessagePanel();

            setTitlePanel();

            setViewPanel();

            setChoicePanel(dialog);

            setButtonsPanel(dialog);

            setListViewPadding();

            // Hides the message even if one was set, so in input mode the edit field is the only
            // content.
            if (isInputMode) {
                msgTextView.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Width comes from R.dimen.dialog_width while height stays wrap-content, so content
            // size only affects height.
            lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
            win.setAttributes(lp);
            dialog.setCancelable(cancelable);
            // A low dim amount of 0.2 keeps the screen behind the dialog mostly visible.
            win.setDimAmount(0.2f);

            // Links the dialog back to this builder so its forwarding getButton, setTitle and
            // setMessage work.
            dialog.mBuilder = this;
            return dialog;
        }

        /**
         * Adds a margin only where the list would touch the dialog edge. With padding P: buttons
         * shown and title hidden gives top P, bottom 0; neither shown gives P and P; both shown
         * gives 0 and 0.
         */
        private void setListViewPadding() {
            if (mListView != null && mButtonLayout != null) {
                int bottom = 0, top = 0;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int dialog_listview_padding = context.getResources().getDimensionPixelSize(R.dimen.dialog_listview_padding);
                // 底部按钮为空时设置内边距
                bottom = dialog_listview_padding;
                top = dialog_listview_padding;
                if (mButtonLayout.getVisibility() == View.VISIBLE) {
                    bottom = 0;
                }
                // 标题为空时设置内边距
                if (titleLayoutPanel.getVisibility() == View.VISIBLE) {
                    top = 0;
                }
                lp.setMargins(0, top, 0, bottom);
                mListView.setLayoutParams(lp);
            }
        }

        /**
         * Only a non-empty message shows the message view and hides the list; setChoicePanel runs
         * afterwards and can hide the message again.
         */
        private void setMessagePanel() {
            if (!TextUtils.isEmpty(message)) {
                msgTextView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                msgTextView.setText(message);
            }
        }

        /**
         * Does nothing while titleLayoutPanel is null, so a title set before create() is only
         * applied when create() calls this.
         */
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
         * An item array gets the custom adapter, which handles its own clicks; an adapter gets a
         * ListView item listener instead. Single choice wins over multi choice, and either one
         * hides the message view.
         */
        private void setChoicePanel(final InputPasswordDialog dialog) {
            if (mIsSingleChoice) {
                msgTextView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (mItems != null && mItems.length > 0) {// 如果直接设置的是item数组
                    mAdapter = new MySingleOrMultiAdapter(mItems,
                            context, dialog, mItemOnClickListener);
                    mListView.setAdapter(mAdapter);
                } else {// 设置的是Adapter形式的单选
                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// listAdapter需要设置ItemClick监听
                        @Override
                        public void onItemClick(AdapterView parent, View v,
                                                int position, long id) {
                            mItemOnClickListener.onClick(dialog, position);
                            if (!mIsSingleChoice) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else if (mIsMultiChoice && mItems != null && mItems.length > 0) {
                msgTextView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter = new MySingleOrMultiAdapter(mItems, context,
                        dialog, mOnCheckboxClickListener);
                mListView.setAdapter(mAdapter);
            }
        }

        /**
         * Binds every view field to the freshly inflated layout; all panel setters and getButton
         * rely on these lookups, so this runs first in create().
         */
        private void initViews(View layout) {
            mButtonLayout = (LinearLayout) layout.findViewById(R.id.button_layout);
            buttonLayout = (LinearLayout) layout.findViewById(R.id.dialog_buttons);
            msgTextView = (TextView) layout.findViewById(R.id.dialog_msg);
            mTitleView = (TextView) layout.findViewById(R.id.dialog_title);
            mButtonPositive = (Button) layout
                    .findViewById(R.id.dialog_confirm);
            mButtonNegative = (Button) layout.findViewById(R.id.dialog_cancel);
            // 中间按钮
            mButtonNeutral = (Button) layout.findViewById(R.id.dialog_middle);
            mListView = (ListView) layout.findViewById(R.id.dialog_lv);
            titleLayoutPanel = (LinearLayout) layout
                    .findViewById(R.id.dialog_title_panel);
            buttonGapLine1 = layout.findViewById(R.id.button_gap_line_1);
            buttonGapLine2 = layout.findViewById(R.id.button_gap_line_2);
            customPanel = (FrameLayout) layout.findViewById(R.id.customPanel);
            custom = (FrameLayout) layout.findViewById(R.id.custom);
            buttonLayoutLine = layout.findViewById(R.id.button_layout_gap_line);
            mResources = getContext().getResources();
        }

        /**
         * A button is shown only when its text is non-empty, checked negative, positive, then
         * neutral; buttonCount then decides which divider lines remain. For example negative plus
         * positive gives count 2 and hides only the first gap line.
         */
        private void setButtonsPanel(final InputPasswordDialog dialog) {
            View lastButton = null;
            int buttonCount = 0;

            if (!TextUtils.isEmpty(mButtonNegativeText)) {
                mButtonNegative.setText(mButtonNegativeText);
                mButtonNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mButtonNegativeListener != null)
                            mButtonNegativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        Log.d("UnicomAlertDialog", "mDialogCloseListener==null--" + "mDialogCloseListener.isCloseDialog()");
                        // The negative button dismisses unconditionally; DialogCloseListener is
                        // not consulted here.
                        dialog.dismiss();
                    }
                });
                buttonCount++;
                lastButton = mButtonNegative;
            } else {
                mButtonNegative.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty
                    (mButtonPositiveText)) {
                mButtonPositive.setText(mButtonPositiveText);
                mButtonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mButtonPositiveListener != null)
                            mButtonPositiveListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        // Order on a positive click: button listener, then the input text
                        // callback, then the decision whether to close.
                        if (mInputModeTextUpdateListener != null) {
                            mInputModeTextUpdateListener.textUpdate(inputText, dialog);
                        }
                        // With no close listener the dialog always dismisses; a listener returning
                        // false keeps it open, for example so the user can correct the input.
                        if (mDialogCloseListener == null || mDialogCloseListener.isCloseDialog()) {
                            Log.d("UnicomAlertDialog", "mDialogCloseListener==null||" + "mDialogCloseListener.isCloseDialog()");
                            dialog.
                                    dismiss();
                        }
                    }
                });
                buttonCount++;
                lastButton = mButtonPositive;
                // In input mode with an empty field the positive button starts inert, and only the
                // TextWatcher in enterInputMode enables it once the field holds text.
                if (isInputMode && TextUtils.isEmpty(inputText)) {
                    // This must follow setOnClickListener above, because assigning a click
                    // listener makes a view clickable again.
                    mButtonPositive.setFocusable(false);
                    mButtonPositive.setClickable(false);
                }
            } else {
                mButtonPositive.setVisibility(View.GONE);
            }
            /** 设置中间按钮及其点击事件 */
            if (!TextUtils.isEmpty(mButtonNeutralText)) {
                mButtonNeutral.setText(mButtonNeutralText);
                mButtonNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mButtonNeutralListener != null)
                            mButtonNeutralListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                        // The neutral button always dismisses after its listener runs.
                        dialog.dismiss();
                    }
                });
                buttonGapLine2.setVisibility(View.VISIBLE);
                buttonCount++;
                lastButton = mButtonNeutral;
            } else {
                mButtonNeutral.setVisibility(View.GONE);
            }

            Log.d("mButtonLayout", "mButtonLayout : "
                    + mButtonLayout.getWidth() + "-" + this.getContext().getResources().getDisplayMetrics().density);

            // 只有一个按钮的时候不显示分割线
            if (buttonCount == 1 && lastButton != null) {
                buttonGapLine1.setVisibility(View.GONE);
                buttonGapLine2.setVisibility(View.GONE);
            } else if (buttonCount == 0) {
                /** 按钮布局隐藏 */
                mButtonLayout.setVisibility(View.GONE);
            } else if (buttonCount == 2) {
                buttonGapLine1.setVisibility(View.GONE);
            }
            // 仅有标题时，隐藏按钮布局之上的分割线
            if (mButtonLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(message) && !TextUtils.isEmpty(title)
                    && customPanel.getVisibility() == View.GONE
                    && mListView.getVisibility() == View.GONE) {
                buttonLayoutLine.setVisibility(View.GONE);
            }
        }

        /**
         * Empties the container and detaches mView from any previous parent, such as the layout of
         * an earlier create(), since adding a view that already has a parent throws
         * IllegalStateException. With no view the panel is hidden, which setButtonsPanel later
         * reads.
         */
        private void setViewPanel() {
            if (mView != null && custom != null) {
                if (custom.getChildCount() > 0)
                    custom.removeAllViews();
                if (mView.getParent() instanceof ViewGroup)
                    ((ViewGroup) mView.getParent()).removeView(mView);
                custom.addView(mView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mViewSpacingSpecified) {
                    custom.setPadding(mViewSpacingLeft, mViewSpacingTop,
                            mViewSpacingRight, mViewSpacingBottom);
                }
            } else
                customPanel.setVisibility(View.GONE);
        }

        /**
         * Builds a new dialog on each call and shows it; the returned instance is the one whose
         * buttons this builder now references.
         */
        public InputPasswordDialog show() {
            InputPasswordDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * 自定义单选或多选对话框适配器
         *
         */
        public class MySingleOrMultiAdapter extends BaseAdapter {

            private CharSequence[] mItems;

            private LayoutInflater mInflater;
            /**
             * Selection state per row index; in single mode initSelect leaves at most one row
             * true.
             */
            SparseBooleanArray mSelectedArray = new SparseBooleanArray();
            /**
             * Chosen by the constructor used: the OnClickListener one keeps single mode, the
             * OnMultiChoiceClickListener one clears it.
             */
            boolean isSingleMode = true;
            Dialog mDialog;
            OnClickListener mItemOnClickListener;
            OnMultiChoiceClickListener mOnCheckboxClickListener;

            /**
             * Single mode: marks the builder's mCheckedItem row, e.g. mCheckedItem 2 with four
             * items gives false, false, true, false.
             */
            public MySingleOrMultiAdapter(CharSequence[] text,
                                          Context context, Dialog dialog,
                                          OnClickListener itemOnClickListener) {
                mItems = text;
                mDialog = dialog;
                mItemOnClickListener = itemOnClickListener;
                mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                initSelect(mCheckedItem);
            }

            /**
             * In multi mode each checkbox starts from the builder's checkedItems array, and
             * entries it does not cover start unchecked.
             */
            public MySingleOrMultiAdapter(
                    CharSequence[] text, Context context,
                    Dialog dialog,
                    OnMultiChoiceClickListener checkboxClickListener
            ) {
                isSingleMode = false;
                mItems = text;
                mDialog = dialog;
                mOnCheckboxClickListener = checkboxClickListener;
                mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Since isSingleMode is already false, this marks every row false; the loop then
                // copies the caller's flags within both lengths, e.g. three items and flags {true}
                // give true, false, false.
                initSelect(0);
                if (mCheckedItems != null && mItems != null) {
                    for (int i = 0; i < mCheckedItems.length && i < mItems.length; i++) {
                        mSelectedArray.put(i, mCheckedItems[i]);
                    }
                }
            }

            /**
             * 初始化选中项
             *
             * @param flag
             */
            final void initSelect(int flag) {
                if (mItems != null && mItems.length > 0) {
                    for (int i = 0; i < mItems.length; i++) {
                        if (i == flag && isSingleMode) {
                            mSelectedArray.put(i, true);
                        } else {
                            mSelectedArray.put(i, false);
                        }
                    }
                }
            }

            @Override
            public int getCount() {
                // Relies on a non-null array; setChoicePanel creates this adapter only for
                // non-empty item arrays.
                return mItems.length;
            }

            @Override
            public Object getItem(int position) {
                return mItems[position];
            }

            @Override
            public long getItemId(int id) {
                return id;
            }

            /**
             * Reuses a recycled row only if it is a RelativeLayout carrying a cached holder;
             * otherwise it inflates custom_dialog_listview_item and stores a new holder as its
             * tag.
             */
            @Override
            public View getView(final int position,
                                View convertView, ViewGroup parent) {
                final SingleOrMultiViewHolder holder;
                if (convertView == null
                        || !(convertView instanceof RelativeLayout)) {
                    convertView = mInflater.inflate(
                            R.layout.custom_dialog_listview_item, null,
                            false);
                    holder = new SingleOrMultiViewHolder();
                    holder.tv = (TextView) convertView.findViewById(R.id.tv);
                    holder.rb = (RadioButton) convertView.findViewById(R.id.rb);
                    holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                    convertView.setTag(holder);
                } else {
                    holder = (SingleOrMultiViewHolder) convertView.getTag();
                }

                holder.tv.setText(mItems[position]);
                // Single mode shows only the radio button and multi mode only the checkbox, each
                // checked from mSelectedArray.
                if (isSingleMode) {
                    holder.cb.setVisibility(View.GONE);
                    holder.rb.setVisibility(View.VISIBLE);
                    holder.rb.setChecked(mSelectedArray.get(position));
                } else {
                    holder.rb.setVisibility(View.GONE);
                    holder.cb.setVisibility(View.VISIBLE);
                    holder.cb.setChecked(mSelectedArray.get(position));
                }

                // The click listener is set again on every bind, so the captured position always
                // matches the row currently shown in this recycled view.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isChecked = mSelectedArray.get(position);
                        if (isSingleMode) {
                            // Clicking the row already checked changes nothing, but the listener
                            // is still notified; selection never dismisses the dialog here.
                            if (!isChecked) {
                                initSelect(position);
                                notifyDataSetChanged();
                            }
                            if (mItemOnClickListener != null) {
                                mItemOnClickListener.onClick(mDialog, position);
                            }
                        } else {// 多选模式
                            // Multi mode toggles the row, mirrors the new state into the caller's
                            // mCheckedItems when the index fits, then reports it with the new
                            // checked value.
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

        }
    }

    /**
     * Cached row children, stored as the row view's tag so recycled rows skip the findViewById
     * lookups.
     */
    static class SingleOrMultiViewHolder {
        TextView tv;
        RadioButton rb;
        CheckBox cb;
    }

    /**
     * 输入模式下确认时回传输入文本
     *
     */
    public interface InputModeTextUpdateListener {
        /**
         * Receives the field's text when the positive button is clicked, after the positive
         * button's own listener has run.
         */
        void textUpdate(String text, InputPasswordDialog dialog);
    }

    /**
     * 弹出框关闭事件<br>
     * <p>
     * 不是所有的弹出框时间都要关闭
     *
     */
    public interface DialogCloseListener {
        /**
         * 是否关闭弹出框
         * <p>
         * <code>true</code> 代表可以关闭<p>
         * <code>false</code>代表不可以关闭
         *
         * @return
         */
        boolean isCloseDialog();

    }
}
