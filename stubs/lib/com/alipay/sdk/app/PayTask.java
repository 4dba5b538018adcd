/*
 * Stand-in for the Alipay SDK's pay task (nothing serves the Alipay SDK; a billing service; no
 * money ever moves). Behaviour: pay(...) answers at once, on the calling thread, in the SDK's
 * result format resultStatus={..};memo={..};result={..}. The answer is unpaid, status 6001 (the
 * user cancelled), with an empty result, unless a test set another status with setAnswer; with
 * 9000 (paid) the result part echoes the order info it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付任务，须在非主线程调用pay
 */
public class PayTask {

    private static volatile String answerStatus = "6001";

    /**
     * @param activity 发起支付的界面（替身不显示任何界面，不使用它）
     */
    public PayTask(Activity activity) {
    }

    /**
     * Test-only: sets the result status of the payments that follow ("9000" paid, "8000" being
     * confirmed, "4000" failed, "6001" cancelled, the default, "6002" network error). The app
     * itself never calls this.
     */
    public static void setAnswer(String resultStatus) {
        answerStatus = resultStatus;
    }

    /**
     * 调用支付，返回结果串
     *
     * @param orderInfo         签过名的订单信息
     * @param isShowPayLoading  是否显示支付中的等待框（替身不显示）
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = answerStatus;
        String result = "9000".equals(status) && orderInfo != null ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memoOf(status) + "};result={" + result + "}";
    }

    private static String memoOf(String status) {
        if ("9000".equals(status)) {
            return "支付成功";
        } else if ("8000".equals(status)) {
            return "支付结果确认中";
        } else if ("4000".equals(status)) {
            return "支付失败";
        } else if ("6001".equals(status)) {
            return "用户取消";
        } else if ("6002".equals(status)) {
            return "网络连接出错";
        }
        return "";
    }
}
