/*
 * Maps a string to the upper-case pinyin initial of its first character, or to "#", for sorting
 * and indexing the city list.
 */
package com.cydemex.client.activity.city;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/**
 * 取汉字拼音首字母
 */
public class PinyinLetterHelper {

    /**
     * 返回首字的拼音首字母（大写A-Z），不是字母或汉字时返回"#"。
     * A character with several readings takes the first one pinyin4j lists.
     */
    public static String getPinyinFirstLetter(String str) {
        if (str == null || str.length() == 0) {
            return "#";
        }
        char c = str.charAt(0);
        String letter = null;
        // An ASCII first character is used as it is: "beijing" gives "B", while "3号" gives '3',
        // which fails the A–Z check and becomes "#".
        if (c < 128) {
            letter = String.valueOf(c);
        } else {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            // pinyin4j returns null for a character that is not a Chinese character, and that case
            // falls through to "#".
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                letter = pinyins[0].substring(0, 1);
            }
        }
        if (letter != null) {
            // Locale.ENGLISH makes upper-casing independent of the device locale.
            letter = letter.toUpperCase(Locale.ENGLISH);
            if (letter.matches("[A-Z]")) {
                return letter;
            }
        }
        return "#";
    }
}
