/*
 * Static input checks: whether build constants select the phone or TV variant, whether a string is
 * an 11-digit mobile number, whether a yyyy-MM-dd date falls before today, and whether a password
 * is 6 to 16 ASCII letters or digits.
 */
package com.selvilix.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 输入校验
 * 
 */
public class ValidationUtils {
    /**
     * 密码6-16位数字或字母
     */
    private static String passwordPattern = "^[a-zA-Z0-9]{6,16}$";

    public static boolean isPhoneVersion() {
        return ConstantUrl.VERSION_CONFIGURATION == 1;
    }

    public static boolean isTvVersion() {
        // The TV flag is read only when the phone flag is not 1; with the phone configuration the
        // method prints a stack trace and ends in the exception noted below.
        if (isPhoneVersion()) {
            try {
                throw new Exception("THE VERSION_CONFIGURATION IS PHONE");
            } catch (Exception e) {
                e.printStackTrace();
                // unboxing null throws a NullPointerException
                return (Boolean) null;
            }
        }
        return ConstantUrl.TV_VERSION_CONFIGURATION == 1;
    }

    // 校验手机格式
    public static boolean isMobileNumber(String mobileNums) {
        // The whole string must be 1, then a digit from 3 to 9, then eight more digits:
        // "13900000000" matches, while "12900000000" and any 10-digit input do not.
        String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
        return Pattern.matches(telRegex, mobileNums);
    }

    /**
     * 判断此日期是否比现在日期早
     */
    public static boolean isBeforeToday(String sdate) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String style = "yyyy-MM-dd";
        // Month and day are not zero-padded here, but SimpleDateFormat's default lenient parsing
        // still reads them, and both parsed calendars sit at midnight, so only the day is
        // compared.
        String currentDate = year + "-" + month + "-" + day;
        SimpleDateFormat sdf = new SimpleDateFormat(style);
        Calendar time1 = Calendar.getInstance();
        Calendar time2 = Calendar.getInstance();
        try {
            time1.setTime(sdf.parse(sdate));
            time2.setTime(sdf.parse(currentDate));
        } catch (ParseException e) {
            // Input that cannot be parsed counts as not earlier.
            return false;
        }
        int result = time1.compareTo(time2);
        // True only for a strictly earlier day; today and any later day both give false.
        return (result < 0) ? true : (result > 0) ? false
                : false;
    }

    /**
     * 是否为6-16位数字或字母
     */
    public static boolean isValidPassword(String password) {
        // Null or empty input is rejected before the regex runs.
        if (TextUtils.isEmpty(password))
            return false;
        else if (password.matches(passwordPattern)) {
            return true;
        }
        return false;
    }

}
