/*
 * Gives the default time zone's current offset from UTC in whole seconds, for example 28800 at
 * UTC+8.
 */
package com.belnolix.fitblekit.Tools;

import java.util.TimeZone;

//时间工具
public class FBKDateFormat {

    //当前默认时区相对 UTC 的秒数（含夏令时），设备使用本地时间
    public static int getNowTimeZoneSeconds() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
