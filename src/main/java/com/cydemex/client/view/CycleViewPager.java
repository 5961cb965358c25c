/*
 * A fragment that shows ImageViews as banner pages, with one dot per real image, an advert text
 * and a welfare entry whose clicks go to caller listeners. setData stores the views, the
 * BannerInfo list and the listeners. showData then builds a fresh adapter, rebuilds the dots,
 * selects the first page and starts the timer. Each selected pager position is mapped to a real
 * index for the dots and the click callbacks. Scroll-state changes pause auto-play while dragging;
 * when the pager goes idle they perform the cycle end jumps and restart the timer.
 */
package com.cydemex.client.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.bean.BannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播Fragment。
 * setData may come before the fragment has its view (right after the commit); the data is kept
 * and shown once the view exists. With setCycle(true) the views come padded as
 * [last, 1..n, first]: pages 1..n are the real ones and the two ends jump back to them.
 * With setWheel(true) the pages turn every setTime ms.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * The pager pages in order; in cycle mode this includes the two padding copies.
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    private List<BannerInfo> mInfos;
    private ImageCycleViewListener mImageCycleViewListener;
    private String mAdvert;
    private PublicWelfareViewListener mPublicWelfareViewListener;

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private View mAdvertLayout;
    private TextView mAdvertTv;
    private View mPublicWelfare;
    /**
     * One dot per real image, rebuilt by showData; before that the array is empty, so setIndicator
     * does nothing.
     */
    private ImageView[] mIndicators = new ImageView[0];
    /**
     * Created in onCreateView; showData, the wheel Runnable and setWheel all post to it.
     */
    private CycleViewPagerHandler mHandler;

    private boolean isCycle = false;
    private boolean isWheel = false;
    private boolean mVisibleAdvert = true;
    private boolean mVisibleIndicator = true;
    /** 轮播间隔（毫秒） */
    private int time = 5000;
    /**
     * The last selected pager position, counting the padding pages.
     */
    private int mCurrentPosition = 0;

    /**
     * One auto-advance step that reschedules itself. It stops without rescheduling once the view
     * is gone, wheel mode is off or there are fewer than two real images. It is also removed on
     * drag, on destroy and before each showData, so only one chain of steps runs.
     */
    private final Runnable mWheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mViewPager == null || !isWheel || getRealCount() < 2) {
                return;
            }
            // At the trailing copy of the first image, first jump without animation to the real
            // first page. With 3 real images (5 views) at position 4, this jump fires
            // onPageSelected, which sets mCurrentPosition to 1, so the scroll below goes to 2.
            if (isCycle && mCurrentPosition >= mImageViews.size() - 1) {
                mViewPager.setCurrentItem(1, false);
            }
            int next = mCurrentPosition + 1;
            // Without cycle padding the last page wraps to 0 with a smooth scroll back.
            if (next >= mImageViews.size()) {
                next = 0;
            }
            mViewPager.setCurrentItem(next, true);
            mHandler.postDelayed(this, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mIndicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
        mAdvertLayout = view.findViewById(R.id.advert_layout);
        mAdvertTv = (TextView) view.findViewById(R.id.advert_tv);
        mPublicWelfare = view.findViewById(R.id.public_welfare);
        // The handler has to exist before showData runs, because showData posts to it.
        mHandler = new CycleViewPagerHandler(getActivity());
        // Shows data that setData stored before the view existed; with no data yet the pager is
        // simply empty.
        showData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the self-rescheduling wheel. With mViewPager null, a later setData only stores its
        // data and the Runnable returns early until the view is created again.
        mHandler.removeCallbacks(mWheelRunnable);
        mViewPager = null;
    }

    /**
     * 设置轮播数据
     *
     * @param views    图片，循环时首尾各多一张
     * @param list     每张真实图片对应的轮播信息，可为null
     * @param listener 点击图片的回调，可为null
     * @param advert   广告语，可为null
     * @param publicWelfareListener 点击公益入口的回调，可为null
     */
    public void setData(List<ImageView> views, List<BannerInfo> list, ImageCycleViewListener listener,
            String advert, PublicWelfareViewListener publicWelfareListener) {
        // A copy: callers clear and refill their list for the next call.
        mImageViews = new ArrayList<ImageView>(views);
        mInfos = list;
        mImageCycleViewListener = listener;
        mAdvert = advert;
        mPublicWelfareViewListener = publicWelfareListener;
        if (mViewPager != null) {
            showData();
        }
    }

    private void showData() {
        mHandler.removeCallbacks(mWheelRunnable);
        // A new adapter each time makes the pager instantiate every page again from the new list.
        mViewPager.setAdapter(new ViewPagerAdapter());
        mViewPager.setOnPageChangeListener(this);

        mIndicatorLayout.removeAllViews();
        // The dot count depends on isCycle at this moment, so setCycle must come before the data
        // is shown.
        mIndicators = new ImageView[getRealCount()];
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < mIndicators.length; i++) {
            View v = inflater.inflate(R.layout.view_cycle_viewpager_indicator, mIndicatorLayout, false);
            mIndicators[i] = (ImageView) v.findViewById(R.id.image_indicator);
            mIndicatorLayout.addView(v);
        }
        // Cycle mode starts at position 1, the first real page; with two or fewer views there is
        // no padding to skip.
        mCurrentPosition = isCycle && mImageViews.size() > 2 ? 1 : 0;
        mViewPager.setCurrentItem(mCurrentPosition, false);
        // The first dot is set directly rather than left to onPageSelected.
        setIndicator(0);

        mAdvertTv.setText(mAdvert);
        // The welfare listener is read when the click happens, so a later setData swaps it without
        // rebinding.
        mPublicWelfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPublicWelfareViewListener != null) {
                    mPublicWelfareViewListener.onClick(v);
                }
            }
        });
        // Applies visibility that may have been chosen before the view existed.
        mAdvertLayout.setVisibility(mVisibleAdvert ? View.VISIBLE : View.GONE);
        mIndicatorLayout.setVisibility(mVisibleIndicator ? View.VISIBLE : View.GONE);
        if (isWheel) {
            mHandler.postDelayed(mWheelRunnable, time);
        }
    }

    /** 真实图片数 */
    private int getRealCount() {
        if (isCycle) {
            // Subtracts the two padding copies; Math.max keeps the count at 0 when there are fewer
            // than two views.
            return Math.max(mImageViews.size() - 2, 0);
        }
        return mImageViews.size();
    }

    /** 页位置对应的真实图片序号 */
    private int getRealIndex(int position) {
        // Example with 3 real images (5 views): position 0, the copy of the last image, maps to 2;
        // position 4, the copy of the first image, maps to 0; positions 1 to 3 map to 0 to 2.
        if (!isCycle || mImageViews.size() <= 2) {
            return position;
        }
        if (position == 0) {
            return mImageViews.size() - 3;
        }
        if (position == mImageViews.size() - 1) {
            return 0;
        }
        return position - 1;
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < mIndicators.length; i++) {
            // A selected index outside the dot range lights no dot.
            mIndicators[i].setImageResource(i == selected ? R.drawable.icon_point_pre : R.drawable.icon_point);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        setIndicator(getRealIndex(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging cancels the pending advance. Going idle reschedules it a full interval later,
        // so auto-play resumes time ms after the page settles.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // 手动滑动时暂停轮播
            mHandler.removeCallbacks(mWheelRunnable);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // After settling on a padding copy, jump without animation to its real page. With 5
            // views, position 0 goes to 3 and position 4 goes to 1; the jump fires onPageSelected,
            // which updates mCurrentPosition.
            if (isCycle && mImageViews.size() > 2) {
                if (mCurrentPosition == 0) {
                    mViewPager.setCurrentItem(mImageViews.size() - 2, false);
                } else if (mCurrentPosition == mImageViews.size() - 1) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
            if (isWheel) {
                mHandler.removeCallbacks(mWheelRunnable);
                mHandler.postDelayed(mWheelRunnable, time);
            }
        }
    }

    /**
     * Read by showData, the wheel step and the index mapping; a change shows up only at the next
     * showData.
     */
    public void setCycle(boolean cycle) {
        this.isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * 是否自动轮播
     */
    public void setWheel(boolean wheel) {
        this.isWheel = wheel;
        // Before the view exists only the flag is kept, and showData starts the timer later.
        if (mHandler != null && mViewPager != null) {
            mHandler.removeCallbacks(mWheelRunnable);
            if (wheel) {
                mHandler.postDelayed(mWheelRunnable, time);
            }
        }
    }

    /**
     * 轮播间隔（毫秒）
     */
    public void setTime(int time) {
        // Takes effect at the next scheduling, while an advance that is already pending keeps its
        // old delay.
        this.time = time;
    }

    /** 是否显示广告语和公益入口 */
    public void setVisibleAdvert(boolean visible) {
        mVisibleAdvert = visible;
        if (mAdvertLayout != null) {
            mAdvertLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** 是否显示页码圆点 */
    public void setVisibleIndicator(boolean visible) {
        mVisibleIndicator = visible;
        if (mIndicatorLayout != null) {
            mIndicatorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Serves the views of mImageViews by position, and each view is its own page key.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView v = mImageViews.get(position);
            // The same ImageView may still sit in the pager of an earlier setData.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            if (mImageCycleViewListener != null) {
                // The click keeps the pager position and maps it when clicked, so a padding copy
                // reports its real image; info is null when the list is null or shorter than the
                // index.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = getRealIndex(position);
                        BannerInfo info = (mInfos != null && index < mInfos.size()) ? mInfos.get(index) : null;
                        mImageCycleViewListener.onImageClick(info, index, view);
                    }
                });
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page's view; the view stays in mImageViews for reuse.
            container.removeView((View) object);
        }
    }

    /**
     * 轮播图点击事件
     */
    public interface ImageCycleViewListener {
        /**
         * position is the real image index, not the pager position.
         */
        void onImageClick(BannerInfo info, int position, View imageView);
    }

    /**
     * 公益入口点击事件
     */
    public interface PublicWelfareViewListener {
        void onClick(View v);
    }
}
