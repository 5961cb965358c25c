/*
 * Draws a vertical strip of 27 index letters ('#' then A to Z) in equal cells and turns touches
 * into letter choices. A press or drag picks the letter under the finger, shows it in the optional
 * hint TextView, and scrolls the attached ListView to the first matching row found through
 * CityAdapter.getPositionForSection. Any other touch action clears the choice and hides the hint.
 * setTextView and setListView are optional; without them the bar only highlights.
 */
package com.cydemex.client.activity.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条：按住某个字母时在提示框中显示它，并把列表滚到该字母的第一行。
 */
public class ExpandListSideBar extends View {

    /**
     * The order must match the drawing and the index arithmetic in onTouchEvent: index 0 is '#'
     * and index 1 is 'A'.
     */
    private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private TextView mDialogText;
    private ListView mListView;
    private CityAdapter mAdapter;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The index of the highlighted letter, or -1 when nothing is pressed.
     */
    private int mChoose = -1;

    public ExpandListSideBar(Context context) {
        super(context);
        init();
    }

    public ExpandListSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandListSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 is scaled by scaledDensity, so the letters follow the user's font-size setting the
        // way sp units do.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 显示当前字母的提示框
     */
    public void setTextView(TextView textView) {
        mDialogText = textView;
    }

    public void setListView(ListView listView, CityAdapter adapter) {
        mListView = listView;
        mAdapter = adapter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
            // Places the baseline about in the middle of the cell: with itemHeight 20 and text
            // size 18, letter 0 sits at 19 and letter 1 at 39.
            float y = itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2;
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a touch at y = 300 on a 540-px bar gives 300/540 × 27 = 15, which is 'O'.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamping is needed because a drag can leave the view and give a y below 0 or beyond the
        // height.
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(0x33000000);
                // Skipping an unchanged index stops repeated scrolls and redraws while the finger
                // moves inside one letter's cell.
                if (index != mChoose) {
                    mChoose = index;
                    if (mDialogText != null) {
                        mDialogText.setText(String.valueOf(LETTERS[index]));
                        mDialogText.setVisibility(View.VISIBLE);
                    }
                    if (mListView != null && mAdapter != null) {
                        // The char is widened to its code, which matches the codes CityAdapter
                        // returns as sections.
                        int position = mAdapter.getPositionForSection(LETTERS[index]);
                        // A letter with no cities gives -1, and the list stays where it is.
                        if (position != -1) {
                            mListView.setSelection(position);
                        }
                    }
                    invalidate();
                }
                break;
            // UP, CANCEL and every other action reset the highlight and the background.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                mChoose = -1;
                if (mDialogText != null) {
                    mDialogText.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
        }
        // Returning true for every event, DOWN included, keeps the following MOVE and UP events
        // coming to this view.
        return true;
    }
}
