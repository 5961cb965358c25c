package com.cydemex.client.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;

/**
 * Fills the "###content###" placeholder of the cydemex_tp.txt asset with the given HTML.
 */
public class HtmlGenerateHelper {
    int contentFontSize = 17;

    float mTextScale = 1.0f;

    String mTemplate = "";
    String mData = "";

    /**
     * A missing or unreadable asset fails construction with a RuntimeException.
     */
    public HtmlGenerateHelper(Context context) {
        try {
            InputStream is = context.getAssets().open("cydemex_tp.txt");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            mTemplate = new String(buffer, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String generateHtml(float scale, String content) {
        mTextScale = scale;
        mData = content;
        return generateHtml();
    }

    private String generateHtml() {
        String html = "";
        // An empty template yields an empty string.
        if (!mTemplate.isEmpty()) {
            // quoteReplacement keeps "$" and "\" in the content literal. Every occurrence of the
            // placeholder is replaced.
            html = mTemplate.replaceAll("###content###", Matcher.quoteReplacement(resizeContent(mData)));
        }
        return html;
    }

    private String resizeContent(String content) {
        // Removes inline sizes of exactly the form style="font-size: 14px;". Other spacing or
        // units are left in place.
        return content.replaceAll("style=\"font-size: \\d*px;\"", "");
    }
}
