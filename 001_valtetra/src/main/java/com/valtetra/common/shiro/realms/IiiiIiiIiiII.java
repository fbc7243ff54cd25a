package com.valtetra.common.shiro.realms;

import java.util.regex.Pattern;

import oshi.util.ParseUtil;

/**
 * Project name of oshi-core's ParseUtil: delegates to it.
 */
public final class IiiiIiiIiiII {

	public static final Pattern break_ = ParseUtil.whitespaces;

	public static boolean const_;

	public static long byte__5(String s, long defaultLong) {
		return ParseUtil.parseLongOrDefault(s, defaultLong);
	}

	public static int byte__4(String s, int defaultInt) {
		return ParseUtil.parseIntOrDefault(s, defaultInt);
	}

	public static String do_(String line) {
		return ParseUtil.getSingleQuoteStringValue(line);
	}

	public static String true__29(String text, char c) {
		return ParseUtil.getStringBetween(text, c);
	}

	public static int true__24(String line) {
		return ParseUtil.getFirstIntValue(line);
	}

	public static long true__31(String resourceString) {
		return ParseUtil.parseLshwResourceString(resourceString);
	}

	public static long byte__6(String line) {
		return ParseUtil.parseLspciMemorySize(line);
	}

	public static String byte__3(String dotPrefixedStr) {
		return ParseUtil.removeLeadingDots(dotPrefixedStr);
	}

	public static IiiiiiiiiIiI<String, String> true__2(String line) {
		return IiiiiiiiiIiI.of(ParseUtil.parseLspciMachineReadable(line));
	}

	public static IIIIiiiIIIIi<String, String, String> true_(String deviceId) {
		return IIIIiiiIIIIi.of(ParseUtil.parseDeviceIdToVendorProductSerial(deviceId));
	}
}
