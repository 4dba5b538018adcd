package com.lorvilin.proj.jiaxiao.android.utils;

import android.widget.Toast;

import com.lorvilin.proj.jiaxiao.android.app.AppApplication;

/**
 * 吐司工具类，使用 Application 的 Context，不依赖当前界面。
 */
public class ToastUtil {

    private ToastUtil() {
    }

    /**
     * 短时间显示
     * @param msg 提示内容
     */
    public static void showShort(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示
     * @param msg 提示内容
     */
    public static void showLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence msg, int duration) {
        // A null message (for example a missing responseMsg) shows nothing rather than "null".
        if (AppApplication.context == null || msg == null || msg.length() == 0) {
            return;
        }
        Toast.makeText(AppApplication.context, msg, duration).show();
    }
}
