/*
 * Validates ID card numbers by length after trimming and upper-casing. An 18-character number is
 * checked for format, birth date and check character. A 15-character number is checked for format
 * and birth date. Every other length fails. Both paths share isValidBirthday, which checks the
 * date against the calendar and against today.
 */
package com.lorvilin.proj.jiaxiao.android.utils;

import java.util.Calendar;

/**
 * 居民身份证号码校验：18 位号码校验出生日期与 ISO 7064 MOD 11-2 校验码；15 位旧号码校验出生日期。
 */
public class IDCard {

    /**
     * 前 17 位的加权因子
     */
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 余数 0-10 对应的校验码
     */
    private static final char[] CHECK_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 校验身份证号码
     * @param idCard 身份证号码
     * @return 有效返回 true
     */
    public boolean verify(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-casing lets a lowercase x in the last place match the 'X' entry of CHECK_CODE.
        String id = idCard.trim().toUpperCase();
        if (id.length() == 18) {
            return verify18(id);
        } else if (id.length() == 15) {
            return verify15(id);
        }
        return false;
    }

    private boolean verify18(String id) {
        // The digit checks must come first, because the parseInt calls and the charAt minus '0'
        // sum below assume digits.
        if (!id.substring(0, 17).matches("\\d{17}") || !id.substring(17).matches("[0-9X]")) {
            return false;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        if (!isValidBirthday(year, month, day)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is multiplied by its weight and the products are summed;
            // sum % 11 then indexes CHECK_CODE. For example, a sum of 189 gives 189 % 11 = 2, so
            // the last character must be 'X'.
            sum += (id.charAt(i) - '0') * WEIGHT[i];
        }
        return CHECK_CODE[sum % 11] == id.charAt(17);
    }

    private boolean verify15(String id) {
        if (!id.matches("\\d{15}")) {
            return false;
        }
        // 15 位号码的出生年份只有两位，均为 19xx 年
        int year = 1900 + Integer.parseInt(id.substring(6, 8));
        int month = Integer.parseInt(id.substring(8, 10));
        int day = Integer.parseInt(id.substring(10, 12));
        return isValidBirthday(year, month, day);
    }

    /**
     * 出生日期必须是真实存在的日期，且不早于 1900 年、不晚于今天
     */
    private boolean isValidBirthday(int year, int month, int day) {
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birthday = Calendar.getInstance();
        // clear() resets every field, so the month length comes from the given year and month
        // alone. For example, February 1900 has 28 days while February 2000 has 29.
        birthday.clear();
        birthday.set(Calendar.YEAR, year);
        birthday.set(Calendar.MONTH, month - 1);
        if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birthday.set(Calendar.DAY_OF_MONTH, day);
        // Compared with the current moment, so a birth date of today passes, since midnight today
        // is not after now.
        return !birthday.after(Calendar.getInstance());
    }
}
