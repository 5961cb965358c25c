/*
 * Hosts a pager of up to three project-list fragments, with a matching row of tab buttons and a
 * title bar. It runs in either a view mode or a select mode, chosen by the launching intent.
 * onCreate reads the intent and then a stored preference string; the characters 1, 2 and 3 in that
 * string decide which tabs and fragments exist, and select mode forces the string to "1".
 * initTitleView builds tabIdList, which maps each pager position to its tab button id, and
 * initFragment builds the fragment list under the same tests so the positions line up. Tab clicks
 * move the pager, page swipes update the buttons, and the title and submit buttons forward delete
 * or submit calls to the fragments.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.activity.main.HomeFragmentPagerAdapter;
import com.cydemex.client.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_project)
public class MyProjectActivity extends BaseFragmentActivity {
    /**
     * Intent extra keys and the two mode values; a missing type extra falls back to TYPE_LOOK_AT.
     */
    public static final String TYPE_KEY = "type_key";
    public static final String INVESTOR_ID_KEY = "investor_id";
    public static final int TYPE_LOOK_AT = 0;
    public static final int TYPE_SELECT = 1;
    /**
     * Mode read in intData; a value other than the two constants skips both mode branches in
     * initView.
     */
    private int type;
    @ViewInject(R.id.common_constact)
    LinearLayout mRadioGroup_content;
    @ViewInject(R.id.ebcf_btn)
    private Button mEBCFbtn;
    @ViewInject(R.id.recf_btn)
    private Button mRECFbtn;
    @ViewInject(R.id.lbcf_btn)
    private Button mLBCFbtn;

    @ViewInject(R.id.vp_fragment_content)
    private ViewPager mViewPager;

    @ViewInject(R.id.title_left)
    private ImageView mLeftTileBtn;

    @ViewInject(R.id.title_right)
    private ImageView mRightTileBtn;

    @ViewInject(R.id.title_center)
    private View mCenterLayout;

    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;

    @ViewInject(R.id.submit)
    private Button mSubmit;


    /**
     * Button ids of the visible tabs in pager order, so entry i belongs to page i of mViewPager.
     * Example: prefString "13" gives [ebcf_btn, lbcf_btn], so page 1 is the LBCF list.
     */
    private List<Integer> tabIdList;

    /**
     * Passed unchanged to MyEBCFFragment.submitProject when submit is tapped; null if the intent
     * had no such extra.
     */
    private String investor_id;

    /**
     * Kept so the title and submit buttons can reach the fragments; each stays null when its tab
     * is not created in initFragment.
     */
    private MyEBCFFragment mMyEBCFFragment;

    private MyRECFFragment mMyRECFFragment;

    private MyLBCFFragment mMyLBCFFragment;

    /**
     * Tab filter: an empty value means all three tabs, otherwise each of the characters 1, 2 and 3
     * it contains enables one tab.
     */
    private String prefString;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // intData has to run first because the select-mode check below reads type.
        intData();
        prefString = PreferenceUtils.getPrefString(this,
                "main_tab_show_msg", "");

        // Select mode limits the screen to the EBCF tab, the only fragment that the submit button
        // talks to.
        if (type == TYPE_SELECT) {
            prefString = "1";
        }

        initView();
    }

    private void intData() {
        Intent intent = getIntent();
        type = intent.getIntExtra(TYPE_KEY, TYPE_LOOK_AT);
        investor_id = intent.getStringExtra(INVESTOR_ID_KEY);
    }

    private void initView() {
        // initTitleView fills tabIdList, which both the switch below and initFragment read.
        initTitleView();

        if (type == TYPE_LOOK_AT) {
            mSubmit.setVisibility(View.GONE);
        } else if (type == TYPE_SELECT) {
            mRightTileBtn.setVisibility(View.GONE);
            mSubmit.setVisibility(View.VISIBLE);
        }

        // columnSelectIndex is still 0 here, so this highlights the first visible tab. It needs at
        // least one entry in tabIdList, which holds when prefString is empty or contains 1, 2 or
        // 3.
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
            default:
                break;
        }
        initFragment();
    }

    private void initTitleView() {
        mLeftTileBtn.setImageResource(R.drawable.search_title_back);
        mLeftTileBtn.setVisibility(View.VISIBLE);

        mRightTileBtn.setImageResource(R.drawable.ic_menu_remove);
        mRightTileBtn.setVisibility(View.VISIBLE);

        mEBCFbtn.setText(R.string.my_ebcf);
        mRECFbtn.setText(R.string.my_recf);
        mLBCFbtn.setText(R.string.my_lbcf);

        // Select mode swaps the centre layout for a fixed title text.
        if (type == TYPE_SELECT) {
            mCenterTextView.setVisibility(View.VISIBLE);
            mCenterLayout.setVisibility(View.GONE);
            mCenterTextView.setText(R.string.submit_my_project_to_him);
        }

        tabIdList = new ArrayList<Integer>();

        // All buttons are hidden first, then each digit found re-shows its button and appends its
        // id. The order is always EBCF, RECF, LBCF, whatever the digit order in the string.
        if (!TextUtils.isEmpty(prefString)) {

            mEBCFbtn.setVisibility(View.GONE);
            mRECFbtn.setVisibility(View.GONE);
            mLBCFbtn.setVisibility(View.GONE);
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
            // Empty preference: all three tabs, with the button visibility left as the layout set
            // it.
            tabIdList.add(R.id.ebcf_btn);
            tabIdList.add(R.id.recf_btn);
            tabIdList.add(R.id.lbcf_btn);
        }
    }

    /**
     * Pager position of the highlighted tab; starts at 0 and is updated by tab clicks and page
     * swipes.
     */
    private int columnSelectIndex = 0;

    @OnClick({
            /**
             * 顶部头部点击事件
             */
            R.id.submit, R.id.title_left, R.id.title_right,
            /**
             * 头部tab
             */
            R.id.ebcf_btn, R.id.recf_btn, R.id.lbcf_btn

    })
    private void viewOnClick(View v) {
        // Position of the clicked button in tabIdList; it stays 0 for non-tab views such as
        // submit, whose cases do not use it.
        int index = 0;
        for (int i = 0; i < tabIdList.size(); i++) {
            if (tabIdList.get(i) == v.getId()) {
                index = i;
                break;
            }
        }

        switch (v.getId()) {
            // Submit is shown only in select mode, where prefString "1" ensures the EBCF fragment
            // exists.
            case R.id.submit:
                if (mMyEBCFFragment != null) {
                    mMyEBCFFragment.submitProject(investor_id);
                }
                break;
            case R.id.title_left:
                onBackPressed();
                break;
            // Delete goes to the fragment whose tab button is selected, checked in EBCF, RECF,
            // LBCF order; nothing happens if that fragment was not created.
            case R.id.title_right:
                if (mEBCFbtn.isSelected() && mMyEBCFFragment != null) {
                    mMyEBCFFragment.deleteMyProject();

                } else if (mRECFbtn.isSelected() && mMyRECFFragment != null) {
                    mMyRECFFragment.deleteMyProject();

                } else if (mLBCFbtn.isSelected() && mMyLBCFFragment != null) {
                    mMyLBCFFragment.deleteMyProject();
                }
                break;
            // Each tab case ignores a click on the current position. Otherwise it highlights only
            // its own button and moves the pager, and the resulting onPageSelected calls selectTab
            // with the same position.
            case R.id.ebcf_btn:
                if (columnSelectIndex != index) {
                    mEBCFbtn.setSelected(true);
                    mRECFbtn.setSelected(false);
                    mLBCFbtn.setSelected(false);
                    mViewPager.setCurrentItem(index);
                    columnSelectIndex = index;
                }

                break;
            case R.id.recf_btn:
                if (columnSelectIndex != index) {
                    mEBCFbtn.setSelected(false);
                    mRECFbtn.setSelected(true);
                    mLBCFbtn.setSelected(false);
                    mViewPager.setCurrentItem(index);
                    columnSelectIndex = index;
                }
                break;
            case R.id.lbcf_btn:
                if (columnSelectIndex != index) {
                    mEBCFbtn.setSelected(false);
                    mRECFbtn.setSelected(false);
                    mLBCFbtn.setSelected(true);
                    mViewPager.setCurrentItem(index);
                    columnSelectIndex = index;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the position and highlights the button whose id sits at tab_postion in tabIdList.
     * Unlike a tab click it does not move the pager, since the pager itself drives it.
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

            default:
                break;
        }
    }

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    // 页面改变监听
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        // Runs after a swipe or setCurrentItem, and keeps the tab buttons and columnSelectIndex in
        // step with the page.
        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            selectTab(position);
        }
    };

    /**
     * Builds the fragments with the same tests as initTitleView, so the list order matches
     * tabIdList. Each fragment gets CONTENXT_KEY 3 and CAN_EDIT true, which in MyRECFFragment
     * selects the user's own-project list with editing on.
     */
    private void initFragment() {
        // Cleared so that a repeated call does not append duplicate pages.
        fragments.clear();
        for (int i = 0; i < 3; i++) {
            Bundle data = new Bundle();
            if (i == 0) {
                if (TextUtils.isEmpty(prefString) || prefString.contains("1")) {
                    data.putInt("CONTENXT_KEY", 3);
                    mMyEBCFFragment = new MyEBCFFragment();
                    data.putBoolean("CAN_EDIT", true);
                    mMyEBCFFragment.setArguments(data);
                    fragments.add(mMyEBCFFragment);
                }
            } else if (i == 1) {
                if (TextUtils.isEmpty(prefString) || prefString.contains("2")) {
                    data.putInt("CONTENXT_KEY", 3);
                    data.putBoolean("CAN_EDIT", true);
                    mMyRECFFragment = new MyRECFFragment();
                    mMyRECFFragment.setArguments(data);
                    fragments.add(mMyRECFFragment);
                }
            } else if (i == 2) {
                if (TextUtils.isEmpty(prefString) || prefString.contains("3")) {
                    data.putInt("CONTENXT_KEY", 3);
                    data.putBoolean("CAN_EDIT", true);
                    mMyLBCFFragment = new MyLBCFFragment();
                    mMyLBCFFragment.setArguments(data);
                    fragments.add(mMyLBCFFragment);
                }
            }

        }
        HomeFragmentPagerAdapter mAdapetr = new HomeFragmentPagerAdapter(getSupportFragmentManager(),
                fragments);
        mViewPager.setAdapter(mAdapetr);
        // Attached here so that swipes reach selectTab.
        mViewPager.setOnPageChangeListener(pageListener);
    }



}
