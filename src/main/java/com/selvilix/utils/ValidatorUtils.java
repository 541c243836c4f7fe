/*
 * Static checks for the build configuration flags in ConstantUrl, for phone number and password
 * formats, and for whether a yyyy-MM-dd date lies before today.
 */
package com.selvilix.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class ValidatorUtils {
    private static String passwordPattern = "^[a-zA-Z0-9]{6,16}$";

    public static boolean isPhoneVersion(){
        return ConstantUrl.VERSION_CONFIGURATION == 1;
    }

    /**
     * Check whether the phone number is legal
     */
    public static boolean isPhoneNumber(String phoneNum) {
        // The whole string must match: an optional plus sign with digits, then 1, then one of 3,
        // 4, 5 or 8, then nine more digits. So +8613500000000 passes and 12800000000 fails.
        String pattern = "(\\+\\d+)?1[3458]\\d{9}$";
        return Pattern.matches(pattern, phoneNum);
    }

    public static boolean isTvVersion() {
        if (isPhoneVersion()) {
            try {
                throw new Exception("THE VERSION_CONFIGURATION IS PHONE");
            } catch (Exception e) {
                e.printStackTrace();
                // unboxing null fails here on purpose for the phone build
                return (Boolean) null;
            }
        }else {
            // On builds that are not the phone version, the TV flag alone decides the result.
            return ConstantUrl.TV_VERSION_CONFIGURATION == 1 ? true : false;
        }
    }

    public static boolean isPastDate(String date) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Month and day are not zero padded here; the yyyy-MM-dd parser still reads single digits.
        String todayDate = year + "-" + month + "-" + day;
        java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar currentDate = Calendar.getInstance();
        Calendar targetDate = Calendar.getInstance();
        try {
            currentDate.setTime(format.parse(date));
            targetDate.setTime(format.parse(todayDate));
        } catch (ParseException e) {
            return false;
        }
        // currentDate holds the argument and targetDate holds today, both at midnight, so only a
        // strictly earlier day returns true; unparseable input returns false.
        int result = currentDate.compareTo(targetDate);
        if (result < 0) {
            return true;
        } else if (result == 0) {
            return false;
        } else if (result > 0) {
            return false;
        } else {
            return false;
        }
    }

    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        } else {
            // Six to sixteen ASCII letters or digits: abc123 passes, while abc12 and abc_123 fail.
            boolean bolToast = password.matches(passwordPattern);
            return bolToast;
        }
    }

}
