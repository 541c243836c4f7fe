/*
 * Formats and computes calendar values in the device's default time zone: current date and time
 * strings, weekday names, duration text, and conversions between formatted dates and Unix
 * timestamps in seconds. Static methods read the clock on each call. Instance methods that use the
 * calendar field see the moment the object was built, and they overwrite the year, month and day
 * fields as scratch state. Timestamp helpers format a date to text, then hand it to
 * toUnixTimestamp to parse back with the same pattern.
 */
package com.selvilix.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {

    /**
     * Captured once in the constructor and never refreshed, so a long-lived instance keeps
     * reporting that moment.
     */
    private  Calendar calendar;
    private int year;
    private  int month;
    private  int day;
    public DateUtils() {
        calendar = Calendar.getInstance();
    }

    /**
     * Returns startDate, then one more entry each time a day is added while endDate is still after
     * the cursor; if endDate is not after startDate, only startDate is returned. With the start at
     * midnight and the end two days later at noon, the list has four entries, the last falling a
     * day past the end's date.
     */
    public static List<Date> getDatesBetween(Date startDate, Date endDate) {
        List<Date> dates = new ArrayList<Date>();

        dates.add(startDate);

        Calendar start = Calendar.getInstance();
        start.setTime(startDate);

        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        while (endDate.after(start.getTime())) {
            start.add(Calendar.DATE, 1); // 将开始时间增加一天
            dates.add(start.getTime()); // 将每天的日期添加到列表中
        }

        return dates;
    }

    /**
     *  获取当前日期并且格式化
     * @return 格式化的日期
     */
    public static String getCurrentDate() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return format.format(date);
    }

    public static String getCurrentTime() {
        DateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        return format.format(date);
    }

    public static String getCurrentWeekday() {
        Calendar calendar = Calendar.getInstance();

        // 获取当前日期的星期几，Calendar.SUNDAY表示星期天，从1开始
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Every Calendar day-of-week value is matched below, so null is not returned in practice.
        String weekdayText = null;
        if (dayOfWeek == Calendar.MONDAY) {
            weekdayText = "星期一";
        } else if (dayOfWeek == Calendar.TUESDAY) {
            weekdayText = "星期二";
        } else if(dayOfWeek == Calendar.WEDNESDAY) {
            weekdayText = "星期三";
        } else if (dayOfWeek == Calendar.THURSDAY) {
            weekdayText = "星期四";
        } else if (dayOfWeek == Calendar.FRIDAY) {
            weekdayText = "星期五";
        } else if (dayOfWeek == Calendar.SATURDAY) {
            weekdayText = "星期六";
        } else if (dayOfWeek == Calendar.SUNDAY) {
            weekdayText = "星期天";
        }
        return weekdayText;
    }

    /**
     * 获取当前日期
     * @return 格式化的日期
     */
    public String getCurrentDateString() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
        // Pads month and day to two digits, so month 3 and day 7 give text ending in .03.07.
        String strMonth = month >= 10 ? String.valueOf(month) : ("0" + month);
        String strDay = day >= 10 ? String.valueOf(day) : ("0" + day);
        return year + "." + strMonth + "." + strDay;
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, each padded to two digits; the
     * part below a second is not in the result. For 3725000 ms: 1 hour leaves 125000, 2 minutes
     * leave 5000, then 5 seconds, giving 01时02 分 05 秒. Hours of 100 or more print unpadded.
     */
    public String formatDuration(long duration) {
        long hours = duration / (60 * 60 * 1000);
        long minutes = (duration - hours * (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (duration - hours * (60 * 60 * 1000) - minutes * (60 * 1000)) / 1000;
        long milliseconds = duration - hours * (60 * 60 * 1000) - minutes * (60 * 1000) - seconds * 1000;

        String strHours = hours < 10 ? "0" + hours : String.valueOf(hours);
        String strMinutes = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        String strSeconds = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
        String strMilliseconds = milliseconds < 10 ? "0" + milliseconds : String.valueOf(milliseconds);
        String formattedTime = milliseconds < 100 ? "0" + strMilliseconds : String.valueOf(strMilliseconds);

        return strHours + "时" + strMinutes + " 分 " + strSeconds + " 秒";
    }

    /** 将时间戳格式化成时间
     * @param time  时间戳
     * @param style 返回的时间格式
     * @return      返回的时间
     */
    public String formatTimestamp(String time, String style) {
        // The input is epoch milliseconds as text; null or empty gives an empty string, while
        // non-numeric text makes parseLong throw NumberFormatException.
        if(TextUtils.isEmpty(time)){
            return "";
        }
        DateFormat format = new SimpleDateFormat(style);
        Date date = new Date(Long.parseLong(time));
        time = format.format(date);
        return time;
    }

    /**
     * 获取本月1号日期
     * @return 格式化的日期
     */
    public String getFirstDayOfMonth() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        String strMonth = month >= 10 ? String.valueOf(month) : ("0" + month);
        return year + "-" + strMonth + "-01";
    }

    /**
     * 将给定的日期转换为Unix时间戳
     * @param date  传入的日期
     * @param style 传入日期的格式
     * @return      返回UNIX格式时间戳
     */
    public String toUnixTimestamp(String date, String style) {
        // Stays empty when parsing or any other step throws, so callers get an empty string
        // instead of an exception.
        String timestamp = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat(style);
            Date d = format.parse(date);
            long time  = d.getTime();
            // Integer division drops the milliseconds, turning epoch milliseconds into whole
            // seconds.
            timestamp = String.valueOf(time /1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * 获取本月1号的UNIX时间戳
     * @return  UNIX时间戳
     */
    public String getTodayTimestamp() {
        // Gives midnight on the first day of the month held by the calendar field, as epoch
        // seconds in the default time zone.
        return toUnixTimestamp(getFirstDayOfMonth(), "yyyy-MM-dd");
    }

    /**
     * Uses a fresh calendar, so the result is midnight of the current local day in milliseconds,
     * not seconds like the string helpers.
     */
    public Long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Long timestamp = calendar.getTimeInMillis();

        return timestamp;
    }

    public String getThreeMonthsAgo() {
        // 获取当前日期
        Date currentDate = new Date();

        // 获取当前日期的前三个月的日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar clamps the day when the target month is shorter, so the 31st maps to that
        // month's last day.
        calendar.add(Calendar.MONTH, -3);
        Date threeMonthsAgoDate = calendar.getTime();

        // 定义日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // 格式化日期
        String threeMonthsAgoDateString = sdf.format(threeMonthsAgoDate);
        String currentDateString = sdf.format(currentDate);
        return threeMonthsAgoDateString;
    }

    public  String getThreeMonthsAgoTimestamp(){
        // Round-trips through text with the same pattern, so the timestamp keeps whole seconds
        // only.
        String day = getThreeMonthsAgo();
        String style = "yyyy-MM-dd HH:mm:ss";
        return toUnixTimestamp(day, style);
    }


}
