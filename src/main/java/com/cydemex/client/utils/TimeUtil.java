/*
 * Turns millisecond timestamps into date strings in the default time zone; each public method only
 * picks the pattern passed to one shared formatter.
 */
package com.cydemex.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示，参数都是毫秒
 */
public class TimeUtil {

    /**
     * 聊天、评论的时间，精确到分钟，如 2015-06-01 14:30
     */
    public static String getChatTime(long timeMillis) {
        return format("yyyy-MM-dd HH:mm", timeMillis);
    }

    /**
     * 日期，如 2015-06-01
     */
    public static String getDayTime(long timeMillis) {
        return format("yyyy-MM-dd", timeMillis);
    }

    /**
     * 完整时间，如 2015-06-01 14:30:05
     */
    public static String getAllTime(long timeMillis) {
        return format("yyyy-MM-dd HH:mm:ss", timeMillis);
    }

    private static String format(String pattern, long timeMillis) {
        // A new SimpleDateFormat is made on every call, so no formatter instance is shared between
        // threads; Locale.CHINA sets the formatting symbols, not the time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }
}
