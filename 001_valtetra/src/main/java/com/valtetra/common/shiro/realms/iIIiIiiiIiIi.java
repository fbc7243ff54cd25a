package com.valtetra.common.shiro.realms;

import oshi.driver.linux.Lshal;

/**
 * Project name of oshi-core's Linux Lshal driver: delegates to it.
 */
public class iIIiIiiiIiIi {

	public static String true_() {
		return Lshal.querySerialNumber();
	}

	public static String byte_() {
		return Lshal.queryUUID();
	}

	public static String true__2(Object text) {
		return (String) text;
	}
}
