/*
 * Holds the project category ids and small text and size helpers: colouring a keyword in a
 * TextView, converting dp to pixels, checking for digits only, and turning bracketed face codes
 * into inline images from the application's face map.
 */
package com.cydemex.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.cydemex.client.WCApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用常量和小工具
 */
public class ConstantUtil {

    /**
     * 项目类别（与 Banner 的 project_type、我的项目的 type 一致）：1 股权、2 借贷、3 回报
     */
    public static final int EBCF_CATALOG_ID = 1;
    public static final int LBCF_CATALOG_ID = 2;
    public static final int RECF_CATALOG_ID = 3;

    /**
     * 表情代码，如 "[f000]"
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * 显示 text，并把其中第一次出现的 key 显示为 color 颜色
     */
    public static void chageTextColor(TextView textView, String key, String text, int color) {
        SpannableString span = new SpannableString(text);
        // Only the first occurrence is coloured; a key that is missing or empty leaves plain text.
        int start = text.indexOf(key);
        if (start >= 0 && key.length() > 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives 15.5
        // and becomes 15, while 11dp gives 17.0 and becomes 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 是否全是数字（空串不算）
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 把文字中的表情代码换成表情图片。fitFontHeight 为 true 时图片缩放到 fontHeight 高，
     * 否则按图片原大小显示。不认识的代码照原样显示。
     */
    public static CharSequence convertNormalStringToSpannableString(Context context, String message,
            boolean fitFontHeight, float fontHeight) {
        if (message == null) {
            // A null message gives an empty CharSequence, not null.
            return "";
        }
        SpannableString span = new SpannableString(message);
        Map<String, Integer> faceMap = WCApplication.getInst().getFaceMap();
        Matcher matcher = FACE_PATTERN.matcher(message);
        while (matcher.find()) {
            Integer resId = faceMap.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId.intValue());
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // fontHeight is truncated to an int.
            int height = fitFontHeight ? (int) fontHeight : intrinsicHeight;
            // Width keeps the aspect ratio, e.g. a 60x40 drawable fitted to fontHeight 30 gets
            // width 60*30/40 = 45. With no intrinsic height, the image falls back to a square.
            int width = intrinsicHeight > 0 ? drawable.getIntrinsicWidth() * height / intrinsicHeight : height;
            drawable.setBounds(0, 0, width, height);
            // ALIGN_BOTTOM puts the image bottom on the bottom of the line.
            span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
                    matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
