/*
 * Reads and writes the default shared preferences for the given context, and every setter commits
 * synchronously. Objects go through Java serialization and Base64. A class change that
 * serialization can no longer read makes getObject fall back to the default.
 */
package com.cydemex.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 应用默认 SharedPreferences 的读写：字符串、long 值和可序列化对象
 * （对象序列化后以 Base64 字符串保存）。
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        // commit blocks until the value is written; its result is dropped.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static long getSettingLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void setSettingLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * 保存一个可序列化对象，成功返回 true；对象不可序列化时返回 false
     */
    public static boolean putObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // A non-serializable object or field throws here, and the catch below turns that into
            // false.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closed before the bytes are read, so everything is flushed into bos.
            oos.close();
            String value = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            // Returns commit's result, so a failed disk write also gives false.
            return getPreferences(context).edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读出 putObject 保存的对象；没有保存过或无法读出时返回 defaultValue
     */
    public static Object getObject(Context context, String key, Object defaultValue) {
        String value = getPreferences(context).getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Corrupt Base64 or a class that no longer matches throws, and the catch below returns
            // defaultValue.
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            // The caller has to cast the result; no type check is done here.
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
