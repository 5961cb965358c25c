/*
 * Shows a screen of up to three investment tabs, each a button over a swipeable page, where the
 * stored preference "main_tab_show_msg" decides which tabs appear. onCreate reads that preference
 * once. initTitleView builds tabIdList from it, and initFragment builds the page list with the
 * same test, so tab position i and page i refer to the same category. Button clicks move the pager
 * through viewOnClick, and swipes come back through pageListener to selectTab. Both paths keep
 * columnSelectIndex and the buttons' selected state matching the current page. initTitleView must
 * run before the initial selection switch and before initFragment, since both read tabIdList.
 */
package com.cydemex.client.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.activity.main.HomeFragmentPagerAdapter;
import com.cydemex.client.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_investment)
public class MyInvestmentActivity extends BaseFragmentActivity {

    @ViewInject(R.id.submit)
    private Button mSubmit;
    @ViewInject(R.id.title_left)
    private ImageView mLeftTileBtn;

    @ViewInject(R.id.ebcf_btn)
    private Button mEBCFbtn;
    @ViewInject(R.id.recf_btn)
    private Button mRECFbtn;
    @ViewInject(R.id.lbcf_btn)
    private Button mLBCFbtn;
    @ViewInject(R.id.title_right)
    private ImageView mRightTileBtn;

    /**
     * Raw preference text: each of the digits 1, 2 and 3 it contains enables one tab, and an empty
     * value means all three.
     */
    private String prefString;

    @ViewInject(R.id.common_constact)
    LinearLayout mRadioGroup_content;

    @ViewInject(R.id.vp_fragment_content)
    private ViewPager mViewPager;

    /**
     * Position in tabIdList and in the pager of the selected tab; it starts at the first tab kept.
     */
    private int columnSelectIndex = 0;
    /**
     * Button ids of the shown tabs in display order; used to turn a clicked button id into a page
     * position and a page position back into a button.
     */
    private List<Integer> tabIdList;

    /**
     * Pages for the pager, kept in the same order as tabIdList.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Keeps the tab buttons matching the page when the user swipes.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            // selectTab records the new position and highlights only its button.
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView because both the tab list and the page list are derived from it;
        // the empty default shows every tab.
        prefString = PreferenceUtils.getPrefString(this, "main_tab_show_msg", "");
        initView();

    }

    private void initView() {
        initTitleView();
        // Highlights the initially selected tab; with columnSelectIndex 0 this is the first tab
        // kept, for example recf_btn when the preference is "23".
        switch (tabIdList.get(columnSelectIndex)) {
            case R.id.ebcf_btn:
                mEBCFbtn.setSelected(true);
                break;
            case R.id.recf_btn:
                mRECFbtn.setSelected(true);
                break;
            case R.id.lbcf_btn:
                mLBCFbtn.setSelected(true);
                break;
        }
        // Built after tabIdList so that the pages line up with the tab buttons.
        initFragment();
    }

    private void initTitleView() {
        mLeftTileBtn.setImageResource(R.drawable.search_title_back);
        mLeftTileBtn.setVisibility(View.VISIBLE);
        mRightTileBtn.setVisibility(View.GONE);
        mEBCFbtn.setText(R.string.ebcf_invest);
        mRECFbtn.setText(R.string.recf_invest);
        mLBCFbtn.setText(R.string.lbcf_invest);

        // The order of the adds below gives the tab positions, so with preference "13" EBCF is
        // position 0 and LBCF is position 1.
        tabIdList = new ArrayList<Integer>();

        // Only the tabs named in the preference are shown; an empty preference shows all of them
        if (!TextUtils.isEmpty(prefString)) {
            // All three buttons are hidden first, so each matching digit below re-shows only its
            // own button.
            mEBCFbtn.setVisibility(View.GONE);
            mRECFbtn.setVisibility(View.GONE);
            mLBCFbtn.setVisibility(View.GONE);
            // contains looks for the digit anywhere, so "3,1" shows EBCF then LBCF; the fixed
            // EBCF, RECF, LBCF order holds whatever the order of the digits.
            if (prefString.contains("1")) {
                mEBCFbtn.setVisibility(View.VISIBLE);
                tabIdList.add(R.id.ebcf_btn);
            }
            if (prefString.contains("2")) {
                mRECFbtn.setVisibility(View.VISIBLE);
                tabIdList.add(R.id.recf_btn);
            }
            if (prefString.contains("3")) {
                mLBCFbtn.setVisibility(View.VISIBLE);
                tabIdList.add(R.id.lbcf_btn);
            }
        } else {
            tabIdList.add(R.id.ebcf_btn);
            tabIdList.add(R.id.recf_btn);
            tabIdList.add(R.id.lbcf_btn);
        }

    }

    /**
     * One handler for the back controls and the three tab buttons.
     */
    @OnClick({R.id.submit, R.id.ebcf_btn, R.id.recf_btn, R.id.lbcf_btn, R.id.title_left})
    private void viewOnClick(View v) {
            // Finds the clicked button's position in tabIdList; for submit and title_left no entry
            // matches and index stays 0, which those cases do not use.
            int index = 0;
            for (int i = 0; i < tabIdList.size(); i++) {
                if (tabIdList.get(i) == v.getId()) {
                    index = i;
                    break;
                }
            }
            switch (v.getId()) {
                case R.id.submit:
                    onBackPressed();
                    break;
                case R.id.title_left:
                    onBackPressed();
                    break;
                case R.id.ebcf_btn:
                    // Clicking the tab that is already selected does nothing; otherwise the
                    // highlight, the pager page and columnSelectIndex are updated together.
                    if (columnSelectIndex != index) {
                        mEBCFbtn.setSelected(true);
                        mRECFbtn.setSelected(false);
                        mLBCFbtn.setSelected(false);
                        mViewPager.setCurrentItem(index);
                        columnSelectIndex = index;

                    } else {
                        return;
                    }
                    break;
                case R.id.recf_btn:
                    if (columnSelectIndex != index) {
                        mEBCFbtn.setSelected(false);
                        mRECFbtn.setSelected(true);
                        mLBCFbtn.setSelected(false);
                        mViewPager.setCurrentItem(index);
                        columnSelectIndex = index;
                    } else {
                        return;
                    }

                    break;
                case R.id.lbcf_btn:
                    if (columnSelectIndex != index) {
                        mEBCFbtn.setSelected(false);
                        mRECFbtn.setSelected(false);
                        mLBCFbtn.setSelected(true);
                        // Example: preference "23" gives tabIdList [recf, lbcf], so a click on
                        // lbcf_btn finds index 1 and shows page 1, the LBCF fragment.
                        mViewPager.setCurrentItem(index);
                        columnSelectIndex = index;
                    } else {
                        return;
                    }

                    break;

            }
    }

    /**
     * Maps a pager position through tabIdList to a button id and highlights only that button.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        int id = tabIdList.get(columnSelectIndex);
        switch (id) {
            case R.id.ebcf_btn:
                mEBCFbtn.setSelected(true);
                mRECFbtn.setSelected(false);
                mLBCFbtn.setSelected(false);
                break;
            case R.id.recf_btn:
                mEBCFbtn.setSelected(false);
                mRECFbtn.setSelected(true);
                mLBCFbtn.setSelected(false);
                break;
            case R.id.lbcf_btn:
                mEBCFbtn.setSelected(false);
                mRECFbtn.setSelected(false);
                mLBCFbtn.setSelected(true);
                break;

        }
    }

    /**
     * Walks the three categories in fixed order and adds a page only where initTitleView added a
     * tab, using the same empty-or-contains test, so the pages and tabIdList match in length and
     * order.
     */
    private void initFragment() {
        fragments.clear();
        Bundle data;
        int count = 3;
        for (int i = 0; i < count; i++) {
            data = new Bundle();
            if (i == 0) {// EBCF
                if (TextUtils.isEmpty(prefString) || prefString.contains("1")) {
                    // Every page gets CONTENXT_KEY 2; in MyLBCFFragment that value selects the
                    // investment list request.
                    data.putInt("CONTENXT_KEY", 2);
                    MyEBCFFragment mMyEBCFFragment = new MyEBCFFragment();
                    mMyEBCFFragment.setArguments(data);
                    fragments.add(mMyEBCFFragment);

                }
            } else if (i == 1) {
                if (TextUtils.isEmpty(prefString) || prefString.contains("2")) {
                    data.putInt("CONTENXT_KEY", 2);
                    MyRECFFragment mMyRECFFragment = new MyRECFFragment();
                    mMyRECFFragment.setArguments(data);
                    fragments.add(mMyRECFFragment);
                }
            } else if (i == 2) {
                if (TextUtils.isEmpty(prefString) || prefString.contains("3")) {
                    data.putInt("CONTENXT_KEY", 2);
                    MyLBCFFragment mMyLBCFFragment = new MyLBCFFragment();
                    mMyLBCFFragment.setArguments(data);
                    fragments.add(mMyLBCFFragment);
                }
            }

        }
        // The adapter receives the filtered list, so the pager has as many pages as visible tabs.
        HomeFragmentPagerAdapter mAdapetr = new HomeFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapetr);
        // Registered after the adapter is set; from here on, swipes call selectTab.
        mViewPager.setOnPageChangeListener(pageListener);
    }
}
