/*
 * validateCard normalises the input and then runs three checks in order, stopping at the first
 * failure: format, birth date, then check character.
 */
package com.cydemex.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验（18 位）：前 17 位是数字，第 7–14 位是不晚于今天的有效出生日期，
 * 第 18 位是校验码：前 17 位乘以各自的加权因子求和，除以 11 的余数对应 1 0 X 9 8 7 6 5 4 3 2。
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimming and uppercasing let a lowercase x and surrounding spaces pass.
        String card = idCard.trim().toUpperCase(Locale.US);
        if (!card.matches("\\d{17}[0-9X]")) {
            return false;
        }
        // Characters 7 to 14 are indices 6 to 13, read as yyyyMMdd.
        if (!isValidBirthday(card.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The format check guarantees the first 17 characters are digits, so char - '0' is 0
            // to 9.
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        // E.g. a sum of 189 gives 189 % 11 = 2, so the last character must be 'X'.
        return card.charAt(17) == CHECK_CODES[sum % 11];
    }

    private static boolean isValidBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects a date such as 19900230 instead of rolling it over into
        // March.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            // The date is parsed as local midnight, so a birthday of today passes.
            return birthday.getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
