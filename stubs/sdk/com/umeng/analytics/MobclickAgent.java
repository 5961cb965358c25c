/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves: page
 * and session statistics, which it drops.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
