package com.selvilix.utils;

/**
 * 时间格式化 (排行榜用时)，由 MiscUtils.formatDuration 完成
 */
public class DateTimeUtils {

	/** 秒数转成 mm:ss，满一小时为 HH:mm:ss */
	public static String formatSecondsAsTime(int seconds) {
		return MiscUtils.formatDuration(seconds);
	}
}
