package com.lorvilin.proj.jiaxiao.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类：毫秒时间与指定格式字符串（如 "yyyy-MM-dd"、"yyyy-MM-dd HH:mm:ss"）互转，使用本机时区。
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * 毫秒时间转字符串
     * @param format 格式，如 "yyyy-MM-dd"
     * @param time   毫秒时间
     * @return 格式化后的字符串
     */
    public static String longToString(String format, long time) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 字符串转毫秒时间
     * @param format 格式，如 "yyyy-MM-dd"
     * @param date   日期字符串
     * @return 毫秒时间，无法解析时返回 0
     */
    public static long stringToLong(String format, String date) {
        if (date == null) {
            return 0;
        }
        try {
            Date d = new SimpleDateFormat(format, Locale.getDefault()).parse(date.trim());
            return d == null ? 0 : d.getTime();
        } catch (ParseException e) {
            LogUtil.e("DateUtil", "Can't parse date:" + date + " with " + format);
            return 0;
        }
    }
}
