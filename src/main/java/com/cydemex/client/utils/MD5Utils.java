package com.cydemex.client.utils;

/**
 * 修改、找回密码用的 MD5，与 MD5.getMD5Str 相同
 */
public class MD5Utils {

    public static String stringMD5(String str) {
        return MD5.getMD5Str(str);
    }
}
