/*
 * Draws a circular progress indicator inside the square formed by the view's smaller side,
 * starting at the top-left corner. The constructor reads colors, sizes, max, text display and
 * style from attributes, using density-scaled defaults. onDraw always draws the base ring, then
 * the progress arc starting at 12 o'clock. setMax and setProgress only store the value and call
 * invalidate, so the new state appears on the next draw. One Paint and one RectF are reused for
 * every draw, and each step sets the paint fields it needs.
 */
package com.cydemex.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cydemex.client.R;

/**
 * 圆形进度条：底环roundColor，进度弧roundProgressColor从顶部顺时针画。
 * STROKE draws rings roundWidth wide with the percentage in the middle (textIsDisplayable);
 * FILL draws a filled pie.
 */
public class RoundProgressBar extends View {

    public static final int STROKE = 0;
    public static final int FILL = 1;

    /**
     * Reused on every draw so that onDraw allocates nothing; its style, width and color are reset
     * for each shape.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();

    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    /**
     * Neither progress nor max is clamped: progress 150 of 100 gives a 540° sweep and draws
     * "150%".
     */
    private double max;
    private double progress;
    private boolean textIsDisplayable;
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Scales the dp defaults to pixels: at density 2 the default ring is 6 px wide and the
        // default text is 24 px.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor,
                getResources().getColor(R.color.round_progress_bar_normal_color));
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor,
                getResources().getColor(R.color.round_progress_bar_scroll_color));
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor,
                getResources().getColor(R.color.round_progress_bar_scroll_color));
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The same value serves as both x and y: a 200×120 view gives centre 60, so the ring sits
        // in the left 120×120 square and is not centred horizontally.
        float centre = Math.min(getWidth(), getHeight()) / 2f;
        // The radius is reduced by half the stroke so the ring stays inside the square: with
        // centre 60 and a 6 px ring, the radius is 57.
        float radius = centre - roundWidth / 2;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(roundWidth);
        mPaint.setColor(roundColor);
        canvas.drawCircle(centre, centre, radius, mPaint);

        // For example, progress 25 of max 100 sweeps 90°; when max is 0 or negative nothing is
        // swept, which avoids a division by zero.
        float sweep = max > 0 ? (float) (360 * progress / max) : 0;
        mPaint.setColor(roundProgressColor);
        mOval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        if (style == FILL) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // useCenter true closes the arc into a pie wedge; FILL_AND_STROKE also paints half the
            // stroke width outside the oval.
            canvas.drawArc(mOval, -90, sweep, true, mPaint);
        } else {
            canvas.drawArc(mOval, -90, sweep, false, mPaint);
            if (textIsDisplayable) {
                // The int cast truncates: progress 33.7 of 100 shows "33%".
                int percent = max > 0 ? (int) (100 * progress / max) : 0;
                mPaint.setStyle(Paint.Style.FILL);
                // Resets the stroke so the text is drawn solid and not outlined at the ring width.
                mPaint.setStrokeWidth(0);
                mPaint.setColor(textColor);
                mPaint.setTextSize(textSize);
                mPaint.setTextAlign(Paint.Align.CENTER);
                // Moves the baseline down by a third of the text size so the digits look
                // vertically centred: with 24 px text the baseline is 8 px below centre.
                canvas.drawText(percent + "%", centre, centre + textSize / 3, mPaint);
            }
        }
    }

    /**
     * Takes a long and stores it as a double; 0 makes onDraw show no sweep and 0%.
     */
    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((double) progress);
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }
}
