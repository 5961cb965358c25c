/*
 * A ProgressDialog with its own content layout, chosen at construction. One layout shows message
 * text, and the other is a bare loading layout with the message hidden. The window is centred,
 * given a fixed width from a dimension resource, and lightly dimmed. The layout is installed in
 * show(). A BadTokenException, thrown when the window token is no longer valid, is logged instead
 * of propagated.
 */
package com.cydemex.client.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydemex.client.R;

public class WCProgressDialog extends ProgressDialog {
    private Context mContext;
    private TextView messageView;
    private View contentView;
    /**
     * True selects loading_layout with the message hidden, and false selects
     * progress_dialog_layout with a visible message.
     */
    private boolean mSingleLoading = false;

    public WCProgressDialog(Context context, boolean loading) {
        super(context, R.style.liveStorageDialogStyle);
        this.mContext = context;
        this.mSingleLoading = loading;
        init();
    }

    private void init() {
        if (!mSingleLoading) {
            contentView = View.inflate(mContext, R.layout.progress_dialog_layout, null);
            messageView = (TextView) contentView.findViewById(R.id.message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            contentView = View.inflate(mContext, R.layout.loading_layout, null);
            messageView = (TextView) contentView.findViewById(R.id.message);
            messageView.setVisibility(View.GONE);
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The width comes from R.dimen.dialog_width, while the height keeps the window's own
        // value.
        params.width = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        window.setAttributes(params);
        // A dim of 0.2 darkens the screen behind the dialog only slightly.
        window.setDimAmount(0.2f);
    }

    @Override
    public void setMessage(CharSequence message) {
        if (!mSingleLoading) {
            // In message mode, a null or empty message is ignored and the previous text stays.
            if (messageView != null && !TextUtils.isEmpty(message)) {
                messageView.setText(message);
            }
        } else {
            // In loading mode the message goes to ProgressDialog's own handling, since the custom
            // message view is hidden.
            super.setMessage(message);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // Set after super.show() because the first show builds ProgressDialog's own layout,
            // which this call then replaces.
            setContentView(contentView);
        } catch (WindowManager.BadTokenException e) {
            Log.e("ProgressDialog", "" + e);
        }
    }

}
