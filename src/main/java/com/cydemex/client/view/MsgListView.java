/*
 * A ListView that opens a header row as the user drags down from the top, and grows a bottom
 * margin on the footer content as they drag up at the end; onTouchEvent drives both. The header
 * height and the footer margin live in layout params and are read back as the pull state.
 * mPullRefreshing and mPullLoading block new pulls until the matching stop call. A release past
 * the threshold starts a refresh or a load and notifies the IXListViewListener; otherwise the pull
 * springs back to zero. Load-more stays off until setPullLoadEnable(true).
 */
package com.cydemex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydemex.client.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * Position 0 is always the pull-down header (message_header) and the last row the load-more
 * footer (xlistview_footer); neither is selectable. Pulling the header past its height and
 * letting go calls onRefresh; pulling up at the end or tapping the footer calls onLoadMore.
 * The caller ends each with stopRefresh / stopLoadMore.
 */
public class MsgListView extends ListView {

    /** 拖动距离与显示距离之比 */
    private static final float OFFSET_RADIO = 1.8f;
    /** 上拉超过该距离（dp）松手即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * Optional; the refresh and load states still change when no listener is set.
     */
    private IXListViewListener mListener;

    private LinearLayout mHeaderView;
    private View mHeaderContainer;
    private View mHeaderContent;
    private View mHeaderProgressBar;
    private TextView mHeaderHint;

    private View mFooterView;
    private View mFooterContent;
    private View mFooterProgressBar;
    private TextView mFooterHint;

    /**
     * The enable flags allow new pulls; each "-ing" flag stays true from start until the caller
     * stops it.
     */
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Keeps the footer from being added twice across several setAdapter calls.
     */
    private boolean mFooterAdded = false;

    /**
     * -1 means no gesture is in progress, so the first MOVE takes its own Y as the reference.
     */
    private float mLastY = -1;
    /** 本次手势是否在下拉或上拉 */
    private boolean mPulling = false;

    public MsgListView(Context context) {
        super(context);
        init(context);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // The header row keeps its own height; its container's height is what the pull shows
        // (0 when closed), with the fixed-height content bottom-aligned inside it.
        mHeaderView = new LinearLayout(context);
        mHeaderContainer = inflater.inflate(R.layout.message_header, null);
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderContainer.findViewById(R.id.msg_header_content);
        mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        // Passing false makes the header row unselectable.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // Tapping the footer content starts a load with the same checks as a pull.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer content starts hidden and load-more starts off.
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the first adapter, so it stays the last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE rather than GONE keeps the content's height, which the release threshold and
        // the refresh height both read.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 是否允许加载更多，不允许时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling clears a leftover loading state and resets the hint.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(false, false);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        // Acts only during a refresh; setHeaderHeight(0) also hides the progress bar and resets
        // the hint.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * 停止加载更多，底部恢复
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(false, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y, so the list scrolling or the header resizing does not shift the
                // reference point.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // A positive delta means the finger moved down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows while the top row is visible and either it is already open or
                // the finger moves down, and moving up while open shrinks it. Example: a 90 px
                // move down adds 50 px of height.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    setHeaderHint(getHeaderHeight() > mHeaderContent.getHeight()
                            ? R.string.p2refresh_release_refresh : R.string.p2refresh_pull_to_refresh);
                    // Keeps the list at the top while the header grows; returning true stops
                    // ListView from scrolling as well.
                    setSelection(0);
                    mPulling = true;
                    return true;
                }
                // The footer margin grows as the finger moves up; a 90 px move adds 50 px, so at
                // density 2 the 100 px threshold is passed after 180 px of travel. The list still
                // gets the move, because this branch does not return.
                if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (getFooterPull() > 0 || deltaY < 0)) {
                    setFooterPull((int) (getFooterPull() - deltaY / OFFSET_RADIO));
                    mPulling = true;
                    setFooterState(getFooterPull() > dp(PULL_LOAD_MORE_DELTA), false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPulling) {
                    // 拉动后松手不是点击：ListView 收到的是取消
                    mPulling = false;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // On release, a header taller than its content starts a refresh and stays open; a
                // shorter one closes unless a refresh is already running.
                if (getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && getHeaderHeight() > mHeaderContent.getHeight()) {
                        startRefresh();
                    } else if (!mPullRefreshing) {
                        setHeaderHeight(0);
                    }
                }
                if (getFooterPull() > 0) {
                    // The threshold is checked before the margin is reset, because
                    // setFooterPull(0) changes what getFooterPull returns.
                    boolean load = getFooterPull() > dp(PULL_LOAD_MORE_DELTA);
                    setFooterPull(0);
                    if (load) {
                        // startLoadMore itself does nothing when load-more is disabled or a load
                        // is already running.
                        startLoadMore();
                    } else if (!mPullLoading) {
                        setFooterState(false, false);
                    }
                }
                break;
            default:
                break;
        }
        // super still receives every event, including a release that was turned into a cancel.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // The header is held at exactly the content's height, and mPullRefreshing keeps the move
        // branch from resizing it until stopRefresh.
        setHeaderHeight(mHeaderContent.getHeight());
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(false, true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // Negative heights clamp to 0, and a height of 0 or less also hides the progress bar and
        // resets the hint.
        lp.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(lp);
        if (height <= 0) {
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            mHeaderHint.setText(R.string.p2refresh_pull_to_refresh);
        }
    }

    private void setHeaderHint(int resId) {
        mHeaderProgressBar.setVisibility(View.INVISIBLE);
        mHeaderHint.setText(resId);
    }

    private int getFooterPull() {
        // The footer pull is stored as the content's bottom margin, so the footer layout must give
        // that view LinearLayout params.
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterPull(int pull) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = Math.max(pull, 0);
        mFooterContent.setLayoutParams(lp);
    }

    /**
     * ready: 松开即加载; loading: 正在加载
     */
    private void setFooterState(boolean ready, boolean loading) {
        // Loading shows the progress bar and the loading text; otherwise the hint switches between
        // "ready" and normal.
        mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            mFooterHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates, so 50 dp at density 1.5 gives 75.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
