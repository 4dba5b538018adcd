/*
 * Stores and reads single values in one private preferences file, fetched anew through the
 * application context on each call. putData picks the typed putter from the value's runtime class,
 * and each getter reads back with a fixed default. A key therefore has to be read with the getter
 * that matches the type it was written as.
 */
package com.lorvilin.proj.jiaxiao.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvilin.proj.jiaxiao.android.app.AppApplication;

/**
 * 本地存储工具类：整个应用只用一个 SharedPreferences 文件。
 * 保存的键：Logon（登录信息 JSON）、UserInfo（学员信息 JSON）、CoachInfo（教练信息 JSON）、
 * CompanyInfo（公司信息 JSON）、userType（用户类型 int）、isRelogin（是否重新登录 boolean）。
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "jiaxiao_config";

    private SharedPreferencesUtil() {
    }

    private static SharedPreferences getSp() {
        // AppApplication.context must already be set when any method here runs.
        return AppApplication.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按值的类型写入；null 按空字符串保存
     * @param key   键
     * @param value 值（String、Integer、Boolean、Long、Float）
     */
    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value == null) {
            editor.putString(key, "");
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, e.g. a Double 1.5, is saved as its toString text "1.5" and is read
            // back with getString.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after already sees the new value.
        editor.apply();
    }

    /**
     * 读取字符串，未保存时返回 ""
     */
    public static String getString(String key) {
        return getSp().getString(key, "");
    }

    /**
     * 读取整数，未保存时返回 0
     */
    public static int getInt(String key) {
        return getSp().getInt(key, 0);
    }

    /**
     * 读取布尔值，未保存时返回 false
     */
    public static boolean getBoolean(String key) {
        return getSp().getBoolean(key, false);
    }
}
