/*
 * Sends debug, info and error lines to android.util.Log only while AppApplication.isDebugModel is
 * true, checked on every call. The one-argument d and e pass the shared TAG to their two-argument
 * forms, while i checks the flag itself.
 */
package com.lorvilin.proj.jiaxiao.android.utils;

import android.util.Log;

import com.lorvilin.proj.jiaxiao.android.app.AppApplication;

/**
 * 日志工具类：只在 AppApplication.isDebugModel 为 true 时输出，单参数的方法使用默认 TAG。
 */
public class LogUtil {

    private static final String TAG = "jiaxiao";

    private LogUtil() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (AppApplication.isDebugModel) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (AppApplication.isDebugModel) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (AppApplication.isDebugModel) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
