/*
 * Formats byte counts as human-readable sizes.
 */
package com.valtetra.common.lang;

/**
 * 字节大小工具
 */
public class ByteUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	/**
	 * 格式化字节大小，如 1.5 GB
	 */
	public static String formatByteSize(long size) {
		int unit = 0;
		double value = size;
		// Divides by 1024 until the value is below 1024 or the unit reaches EB, so 1610612736
		// gives 1.50 GB; values under 1024 print as whole bytes.
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + " B" : String.format("%.2f %s", value, UNITS[unit]);
	}

}
