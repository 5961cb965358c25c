/*
 * Draws one circle per ViewPager page in a row or a column, with a filled circle marking the
 * current page. In non-snap mode the filled circle slides between the circles as the pager
 * scrolls. The page count is read from the pager's adapter. The pager's scroll callbacks update
 * mCurrentPage, mPageOffset and mSnapPage, and each update triggers a redraw. Colours, radius,
 * stroke, orientation, centring and snap come from styled attributes, with resource defaults as
 * fallback. setCurrentItem needs setViewPager to have been called first.
 */
package com.cydemex.client.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cydemex.client.R;

/**
 * 圆点页码指示器：每页一个圆，当前页实心。
 * It takes over the ViewPager's page-change listener and forwards every event to the listener
 * given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Circle radius in pixels; centres are three radii apart, which leaves a gap of one radius
     * between neighbouring circles.
     */
    private float mRadius;
    /**
     * The three paints are the empty-page fill, the outline stroke and the current-page fill.
     */
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * mCurrentPage plus mPageOffset is the fractional position used while scrolling; mSnapPage
     * changes only in onPageSelected and is what snap mode draws.
     */
    private int mCurrentPage;
    private int mSnapPage;
    private float mPageOffset;
    /**
     * The last reported scroll state; onPageSelected reads it to decide whether to move the dot.
     */
    private int mScrollState;
    /**
     * Compared with LinearLayout.HORIZONTAL, and any other value draws vertically.
     */
    private int mOrientation;
    private boolean mCentered;
    private boolean mSnap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        // Passing the theme attribute lets a theme-level style supply the values.
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = getResources();
        // For each attribute the value comes from the XML attrs first, then from the style named
        // by defStyle, and last from the resource default given as fallback.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

        mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
                res.getBoolean(R.bool.default_circle_indicator_centered));
        mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
                res.getInteger(R.integer.default_circle_indicator_orientation));
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
                res.getColor(R.color.default_circle_indicator_page_color)));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
                res.getColor(R.color.default_circle_indicator_stroke_color)));
        mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
                res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
                res.getColor(R.color.default_circle_indicator_fill_color)));
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius,
                res.getDimension(R.dimen.default_circle_indicator_radius));
        mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
                res.getBoolean(R.bool.default_circle_indicator_snap));
        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }
        // The TypedArray is recycled only after every value has been read.
        a.recycle();
    }

    private int getPageCount() {
        // Returns zero when no pager or adapter is attached, so measuring and drawing still work
        // before setViewPager.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        // "long" is the axis the circles run along and "short" is the other axis; horizontal mode
        // uses the width and the left/right padding for the long axis.
        int longSize = horizontal ? getWidth() : getHeight();
        int longPaddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
        int longPaddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
        int shortPaddingBefore = horizontal ? getPaddingTop() : getPaddingLeft();

        float threeRadius = mRadius * 3;
        // The first centre sits one radius inside the padding.
        float shortOffset = shortPaddingBefore + mRadius;
        float longOffset = longPaddingBefore + mRadius;
        if (mCentered) {
            // Shifts the row so that it is centred. Example: width 200, no padding, radius 4, 5
            // pages gives threeRadius 12 and an offset of 4 + 100 - 30 = 74, so the centres are
            // 74, 86, 98, 110 and 122.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
        }

        // The page fill is shrunk by half the stroke width so it sits inside the outline; with a
        // zero stroke the fill keeps the full radius and the outline below is skipped.
        float pageFillRadius = mPaintStroke.getStrokeWidth() > 0 ? mRadius - mPaintStroke.getStrokeWidth() / 2.0f : mRadius;
        for (int i = 0; i < count; i++) {
            float along = longOffset + i * threeRadius;
            float x = horizontal ? along : shortOffset;
            float y = horizontal ? shortOffset : along;
            // A fully transparent page colour skips this draw.
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(x, y, pageFillRadius, mPaintPageFill);
            }
            if (pageFillRadius != mRadius) {
                canvas.drawCircle(x, y, mRadius, mPaintStroke);
            }
        }

        // Snap mode draws only at the selected page; otherwise the scrolled fraction adds up to
        // one spacing. Example: page 2, offset 0.5 and radius 4 put the dot at longOffset + 30.
        float along = longOffset + (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
        if (!mSnap) {
            along += mPageOffset * threeRadius;
        }
        canvas.drawCircle(horizontal ? along : shortOffset, horizontal ? shortOffset : along, mRadius, mPaintFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces whatever listener the pager had before.
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // The pager is attached first because setCurrentItem uses mViewPager.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Set here directly, so the dot moves even when onPageSelected leaves mCurrentPage alone
        // (non-snap mode, scroll not idle).
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        // The page count may have changed, so both the size from onMeasure and the drawing are
        // redone.
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called over and over during a scroll, with position as the left page and positionOffset
        // as the fraction toward the next page.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // In non-snap mode onPageScrolled already tracks the position while scrolling, so a
        // selection updates the dot here only when the pager is idle; snap mode always jumps
        // straight to the selected page.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mSnapPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored only so that onPageSelected can read it.
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        int count = getPageCount();
        // Circles of diameter 2r with gaps of r. Example: 5 pages and radius 4 give 40 + 16 + 1 =
        // 57 px before padding, where the +1 rounds up past the int cast.
        int longSize = (int) (2 * count * mRadius + (count - 1) * mRadius + 1);
        int shortSize = (int) (2 * mRadius + 1);
        int w = horizontal ? longSize + getPaddingLeft() + getPaddingRight() : shortSize + getPaddingLeft() + getPaddingRight();
        int h = horizontal ? shortSize + getPaddingTop() + getPaddingBottom() : longSize + getPaddingTop() + getPaddingBottom();
        // resolveSize honours an EXACTLY spec and caps at an AT_MOST spec, so the size computed
        // above is only a request.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
