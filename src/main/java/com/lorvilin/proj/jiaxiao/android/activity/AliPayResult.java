/*
 * Each part that PART finds is kept by key: resultStatus, result and memo fill their fields, and
 * any other key is ignored. A part that is absent stays an empty string, as do all three on null
 * input. toString writes the three back in a fixed order.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：解析 SDK 返回的 resultStatus={..};memo={..};result={..} 字符串。
 */
public class AliPayResult {

    /**
     * 一段 key={value}，value 到紧跟 ";key={" 或字符串结尾的 "}" 为止，所以 value 中可以含有花括号和分号
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Trimmed so that trailing spaces don't sit between the last closing brace and the end of
        // input, where the lookahead needs that brace.
        Matcher matcher = PART.matcher(rawResult.trim());
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * @return 结果码，如 "9000" 支付成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return 支付宝返回的支付结果及加签
     */
    public String getResult() {
        return result;
    }
}
