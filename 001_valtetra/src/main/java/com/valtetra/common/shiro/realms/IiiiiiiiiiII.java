package com.valtetra.common.shiro.realms;

import oshi.util.Util;

/**
 * Project name of oshi-core's Util: delegates to it.
 */
public final class IiiiiiiiiiII {

	public static boolean true__2(String s) {
		return Util.isBlank(s);
	}

	public static void true_(long ms) {
		Util.sleep(ms);
	}
}
