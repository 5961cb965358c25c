/*
 * Supplies the pages of a ViewPager from a fixed, ordered list of fragments.
 */
package com.cydemex.client.activity.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 页面切换的Fragment适配器，页序即列表顺序
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is held by reference and not copied; FragmentPagerAdapter calls getItem only for
     * positions it has not created yet, so later list changes do not replace pages already built.
     */
    private ArrayList<Fragment> mFragmentList;

    public HomeFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
