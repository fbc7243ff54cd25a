/*
 * Formats and parses dates with commons-lang3 helpers in the default time zone, and reports
 * elapsed minutes and the JVM start time.
 */
package com.valtetra.common.lang;

import java.lang.management.ManagementFactory;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 日期工具类
 */
public class DateUtils {

	private static final String[] PARSE_PATTERNS = { "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM", "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM", "yyyyMMdd",
			"yyyyMMddHHmmss", "HH:mm:ss", "HH:mm" };

	public static String formatDate(Date date, String pattern) {
		return DateFormatUtils.format(date, pattern);
	}

	public static String formatDate(long millis, String pattern) {
		return DateFormatUtils.format(millis, pattern);
	}

	/**
	 * 当前日期，格式 yyyy-MM-dd
	 */
	public static String getDate() {
		return formatDate(new Date(), "yyyy-MM-dd");
	}

	/**
	 * 当前日期时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTime() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 解析常见格式的日期字符串，无法解析时返回 null
	 */
	public static Date parseDate(String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		try {
			// Patterns are tried in array order, and the first one that parses the whole trimmed
			// string wins; commons-lang3 parses leniently here.
			return org.apache.commons.lang3.time.DateUtils.parseDate(str.trim(), PARSE_PATTERNS);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 距指定时间过去的分钟数
	 */
	public static long pastMinutes(Date date) {
		// Integer division drops partial minutes, and a future date gives a negative count.
		return (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
	}

	/**
	 * 服务（JVM）启动时间
	 */
	public static Date getServerStartDate() {
		// The RuntimeMXBean start time is given in epoch milliseconds.
		return new Date(ManagementFactory.getRuntimeMXBean().getStartTime());
	}

}
