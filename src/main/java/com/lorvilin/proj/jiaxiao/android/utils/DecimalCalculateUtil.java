package com.lorvilin.proj.jiaxiao.android.utils;

import java.math.BigDecimal;

/**
 * 金额计算工具类：用 BigDecimal 做 double 运算，避免二进制浮点误差。
 */
public class DecimalCalculateUtil {

    private DecimalCalculateUtil() {
    }

    /**
     * 精确乘法
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两数之积
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 四舍五入
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
