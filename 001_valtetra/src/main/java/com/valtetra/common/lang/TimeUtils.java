/*
 * Formats millisecond durations as text.
 */
package com.valtetra.common.lang;

/**
 * 时长格式化工具
 */
public class TimeUtils {

	/**
	 * 精确时长，格式 [d天 ]HH:mm:ss.SSS
	 */
	public static String formatTime(long millis) {
		long s = millis / 1000;
		// 90061001 ms gives s = 90061 and "1d 01:01:01.001"; hours wrap at 24 because days are
		// shown separately.
		String time = String.format("%02d:%02d:%02d.%03d", s / 3600 % 24, s / 60 % 60, s % 60, millis % 1000);
		return s >= 86400 ? s / 86400 + "d " + time : time;
	}

	/**
	 * 粗略时长，取最大的单位，如 3 days、5 minutes
	 */
	public static String formatDateAgo(long millis) {
		long s = millis / 1000;
		// Below one second the raw milliseconds are shown, so 500 gives "500 ms".
		return s >= 86400 ? s / 86400 + " days" : s >= 3600 ? s / 3600 + " hours"
				: s >= 60 ? s / 60 + " minutes" : s > 0 ? s + " seconds" : millis + " ms";
	}

}
