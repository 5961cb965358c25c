/*
 * Pager adapter for the my-messages screen that adds nothing of its own; it hands the fragment
 * manager and the page fragment list straight to HomeFragmentPagerAdapter.
 */
package com.cydemex.client.activity.mymessage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cydemex.client.activity.main.HomeFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的消息页的Fragment适配器，与HomeFragmentPagerAdapter相同
 */
public class MyFragmentPagerAdapter extends HomeFragmentPagerAdapter {

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
