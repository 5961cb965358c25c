/*
 * A TextView that works as a drop-down list of FilterInfo names. init reads the arrow attributes,
 * builds a modal ListPopupWindow anchored to this view and wires two handlers: a tap opens the
 * popup, and a pick in the popup selects and notifies. attachDataSource must be called before the
 * popup can open, because the tap handler checks mItems. mItems and mSelectedIndex are shared by
 * the pick handler, setSelectedIndex and callers, so a listener already sees the new index through
 * getSelectedIndex.
 */
package com.cydemex.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.activity.ebcf.SpinnerBaseAdapter;
import com.cydemex.client.bean.FilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：显示选中项的名称，点击后弹出FilterInfo名称列表。
 * A pick calls the item-click listeners and then the item-selected listener with the list (which
 * carries this spinner's id) as parent, the row's TextView as view and the index into the list
 * given to attachDataSource. Nothing is reported for the first item shown by attachDataSource.
 */
public class NiceSpinner extends TextView {

    private List<FilterInfo> mItems;
    /**
     * Starts at 0 even before any data is attached, so getSelectedIndex returns 0 on an empty
     * spinner.
     */
    private int mSelectedIndex = 0;
    private ListPopupWindow mPopup;
    private List<AdapterView.OnItemClickListener> mOnItemClickListeners = new ArrayList<AdapterView.OnItemClickListener>();
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    public NiceSpinner(Context context) {
        super(context);
        init(null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The one-argument constructor passes null attrs, so the defaults apply: the arrow is
        // shown and has no tint.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NiceSpinner);
        boolean hideArrow = a.getBoolean(R.styleable.NiceSpinner_hideArrow, false);
        // hasValue tells "no tint given" apart from a tint whose color is 0, which getColor's
        // default alone could not.
        boolean tinted = a.hasValue(R.styleable.NiceSpinner_arrowTint);
        int arrowTint = a.getColor(R.styleable.NiceSpinner_arrowTint, 0);
        // All values are read first, because a TypedArray cannot be used after recycle.
        a.recycle();

        // A background from XML or a style is kept, and spinner_bg is only the fallback.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.spinner_bg);
        }
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setClickable(true);
        if (!hideArrow) {
            // mutate gives this view its own drawable state, so the color filter does not tint
            // other users of the same drawable resource.
            Drawable arrow = getResources().getDrawable(R.drawable.spinner_drawable).mutate();
            if (tinted) {
                arrow.setColorFilter(arrowTint, PorterDuff.Mode.SRC_IN);
            }
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        }

        mPopup = new ListPopupWindow(getContext());
        // The anchor places the popup against this view, and setModal makes it take touches until
        // it is dismissed.
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is updated before any listener runs, so getSelectedIndex already
                // returns the picked position inside the callbacks.
                setSelectedIndex(position);
                mPopup.dismiss();
                // Listeners tell spinners apart by parent.getId(), so the list takes this id.
                parent.setId(getId());
                // Listeners receive the row's spinner_item child rather than the row; if a row has
                // no such child, findViewById returns null and null is passed on.
                TextView item = (TextView) view.findViewById(R.id.spinner_item);
                for (AdapterView.OnItemClickListener l : mOnItemClickListeners) {
                    l.onItemClick(parent, item, position, id);
                }
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(parent, item, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no data or an empty list, a tap does nothing.
                if (mItems != null && mItems.size() > 0) {
                    mPopup.show();
                }
            }
        });
    }

    /**
     * 设置数据，显示第一项
     */
    public void attachDataSource(List<FilterInfo> items) {
        mItems = items;
        mPopup.setAdapter(new SpinnerBaseAdapter(getContext(), items));
        // Shows item 0 without calling any listener; with an empty list the old text stays,
        // because 0 < 0 fails in setSelectedIndex.
        setSelectedIndex(0);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        // An index at or past the end is stored but leaves the text unchanged; a negative index
        // reaches get and throws IndexOutOfBoundsException.
        if (mItems != null && index < mItems.size()) {
            setText(mItems.get(index).filterName);
        }
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Listeners are called in the order they were added, and one added twice is called twice.
        mOnItemClickListeners.add(listener);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // Only one selected-listener is kept; a new one replaces the old, and null turns
        // notification off.
        mOnItemSelectedListener = listener;
    }
}
