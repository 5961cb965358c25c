/*
 * Passes debug messages unchanged to android.util.Log.d.
 */
package com.cydemex.client.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class WCLogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
