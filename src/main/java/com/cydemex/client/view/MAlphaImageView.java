/*
 * An ImageView that dims to 40% opacity while pressed or disabled and returns to full opacity on
 * release, on cancel, or when enabled again.
 */
package com.cydemex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MAlphaImageView extends ImageView {

    public MAlphaImageView(Context context) {
        super(context);
    }

    public MAlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view skips the alpha changes, so its 0.4 alpha set in setEnabled stays while
        // it is touched.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.4f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1f);
        }
        // Touch handling, including clicks, is still done by ImageView. Only the alpha is changed
        // here.
        return super.onTouchEvent(event);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling restores full opacity, and disabling reuses the pressed alpha of 0.4.
        if (enabled) {
            setAlpha(1f);
        } else {
            setAlpha(0.4f);
        }
    }

}
