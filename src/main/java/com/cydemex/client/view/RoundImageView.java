/*
 * An ImageView that draws its image clipped to an oval, with a ring in a border colour around it.
 * onDraw fills a full-size oval with the border colour. It then draws the image into an offscreen
 * layer and applies a mask oval, inset by the border width, in DST_IN mode, so the ring shows
 * outside the inset. Colour and width come from XML attributes or setters. The paint and mask are
 * built at the first draw that has a drawable.
 */
package com.cydemex.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.cydemex.client.R;

public class RoundImageView extends ImageView {

    private Paint mPaint;
    /**
     * The ring thickness in pixels, which is also how far the mask oval is inset from each edge.
     */
    private float mRoundColorWidth = 0f;
    private int mRoundColor = 0xFFCCCCCC;
    private RectF mThisRectF = new RectF();

    public RoundImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Only stores the width and does not redraw. It changes the ring only if called before the
     * mask is built.
     */
    public void setmRoundColorWidth(float mRoundColorWidth) {
        this.mRoundColorWidth = mRoundColorWidth;
    }

    /**
     * Unlike the width, the colour updates the existing paint and forces a redraw.
     */
    public void setBorderColor(int color) {
        mRoundColor = color;
        if (mPaint != null) {
            mPaint.setColor(mRoundColor);
        }
        invalidate();
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);

        // Read by index into R.styleable.RoundImageView: index 1 is the colour and index 0 the
        // dimension. Reordering the styleable's attributes changes which value each call reads.
        mRoundColor = a.getColor(1, mRoundColor);
        mRoundColorWidth = a.getDimension(0, mRoundColorWidth);
        a.recycle();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(mRoundColor);
        mPaint.setAntiAlias(true);// 设置画笔的抗锯齿效果

        paintMask = new Paint();
        // DST_IN keeps the layer's image pixels only where the mask is opaque.
        paintMask.setFilterBitmap(false);
        paintMask.setXfermode(MASK_XFERMODE);


        // The mask is built at the first draw that succeeds, from the then-current size and border
        // width; later changes to either are not reflected.
        float w = getWidth();
        float h = getHeight();
        // A zero width or height makes createBitmap throw. onDraw catches this, and because the
        // mask is still null the next draw tries again.
        mask = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);

        // Oval mask inset by the border width
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Only the alpha of this colour matters, since DST_IN uses the source's alpha and ignores
        // its colour.
        paint.setColor(0xffff0000);

        RectF rectF = new RectF(0, 0, w, h);

        // For example, a 100 by 100 view with a width of 4 gives an oval from (4,4) to (96,96),
        // leaving a 4 pixel ring.
        rectF.inset(mRoundColorWidth, mRoundColorWidth);
        canvas.drawOval(rectF, paint);
    }

    Bitmap mask;
    private Paint paintMask;
    private static final Xfermode MASK_XFERMODE;

    static {
        PorterDuff.Mode localMode = PorterDuff.Mode.DST_IN;
        MASK_XFERMODE = new PorterDuffXfermode(localMode);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // With no drawable nothing is drawn, not even the ring, and the paint and mask stay
        // unbuilt.
        if (drawable == null) {
            return;
        }


        try {
            if (null == mPaint || null == mask) {
                initPaint();
            }

            final int saveCount;

            float w = getWidth();
            float h = getHeight();

            float scalex = 1f;
            float scaley = 1f;
            if (w > h) {
                scalex = w / h;
            } else if (h > w) {
                scaley = h / w;
            }

            saveCount = canvas.save();

            mThisRectF.set(0, 0, w, h);
            // This ring oval goes on the canvas before the layer is opened, so the mask does not
            // cut it away.
            canvas.drawOval(mThisRectF, mPaint);
            // The offscreen layer confines the DST_IN mask to the image drawn inside it, leaving
            // the ring already on the canvas untouched.
            canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.drawBitmap(mask, 0, 0, paintMask);
            // Restoring past the layer composites the masked image over the ring and undoes the
            // save.
            canvas.restoreToCount(saveCount);


        } catch (Exception e) {
            // Drawing errors, including a failed mask build, are logged so the view skips the
            // frame instead of crashing.
            Log.e("RoundImageView", "onDraw failed", e);
        }


    }

}
