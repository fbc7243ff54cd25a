package com.valtetra.common.shiro.realms;

import oshi.driver.linux.Lshw;

/**
 * Project name of oshi-core's Linux Lshw driver: delegates to it.
 */
public final class IIIIiiiIIIiI {

	public static String do_() {
		return Lshw.queryModel();
	}

	public static String byte_() {
		return Lshw.querySerialNumber();
	}

	public static String true__2() {
		return Lshw.queryUUID();
	}
}
