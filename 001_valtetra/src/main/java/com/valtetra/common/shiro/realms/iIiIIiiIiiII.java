package com.valtetra.common.shiro.realms;

import com.sun.jna.platform.win32.COM.WbemcliUtil;

import oshi.util.platform.windows.WmiUtil;

/**
 * Project name of oshi-core's WmiUtil: delegates to it.
 */
public class iIiIIiiIiiII {

	public static <T extends Enum<T>> String true__7(WbemcliUtil.WmiResult<T> result, T property, int index) {
		return WmiUtil.getString(result, property, index);
	}

	public static <T extends Enum<T>> long true__6(WbemcliUtil.WmiResult<T> result, T property, int index) {
		return WmiUtil.getUint32asLong(result, property, index);
	}

	public static String true__2(Object text) {
		return (String) text;
	}
}
