package com.valtetra.common.shiro.realms;

import oshi.driver.linux.Sysfs;

/**
 * Project name of oshi-core's Linux Sysfs driver: delegates to it.
 */
public class iIIiIiiIIIii {

	public static String try_() {
		return Sysfs.querySystemVendor();
	}

	public static String int_() {
		return Sysfs.queryProductModel();
	}

	public static String super_() {
		return Sysfs.queryProductSerial();
	}

	public static String true__3() {
		return Sysfs.queryUUID();
	}

	public static String true_(Object text) {
		return (String) text;
	}
}
