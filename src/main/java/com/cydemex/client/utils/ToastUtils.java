/*
 * Thin wrappers over Toast.makeText(...).show() with a short, long or caller-chosen duration;
 * resId must name a string resource.
 */
package com.cydemex.client.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示
 */
public class ToastUtils {

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * duration goes straight to Toast, so it should be LENGTH_SHORT or LENGTH_LONG.
     */
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
