/*
 * Holds shared constants and a few mutable static flags: user-type codes, server response codes,
 * activity request and result codes, a service phone number and flags for returns from WeChat and
 * Alipay payment.
 */
package com.lorvilin.proj.jiaxiao.android.app;

public class CodeConstant {

    //0 代表学生
    public static final int STUDENT = 0;
    //1 代表教练
    public static final int COACH = 1;
    //-2 代表游客
    public static final int VISITOR = -2;
    //-2 代表黑名单用户
    public static final int HACKER = -2;
    //-1 代表一般用户
    public static final int NORMAL_USER = -1;

    /**
     * Same value as the literal "1" that HomePageFragment compares response codes against.
     */
    public static final String SUCCESS = "1";
    public static final String NO_DATA = "0";

    public static final int REQUEST_CODE_COPY_ORDER_HISTORY_TO_COMMENT = 9;
    public static final int REQUEST_CODE_COPY_PAY = 77;
    public static final int REQUEST_CODE_NOT_COPY_PAY = 88;
    public static final String SERVICE_TEL = "4000000000";

    public static final int RESULT_ORDER = 1;//预约结果

    /**
     * 标记是否是微信支付回来
     */
    public static boolean isWXBack = false;

    /**
     * Mutable static, starts false; any class can set or read it.
     */
    public static boolean isWXSuccess = false;

    /**
     * 标记支付宝回调成功事件
     */
    public static final int RESULT_CODE_ALIPAY_SUCCESS = 666;

    /**
     * Not final, so it is shared mutable state; it starts as STUDENT (0).
     */
    public static  int LICENCE_TYPE = STUDENT;
}
