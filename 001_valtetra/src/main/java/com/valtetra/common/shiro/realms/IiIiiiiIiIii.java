package com.valtetra.common.shiro.realms;

import oshi.driver.linux.Dmidecode;

/**
 * Project name of oshi-core's Linux Dmidecode driver: delegates to it.
 */
public final class IiIiiiiIiIii {

	public static String true_() {
		return Dmidecode.querySerialNumber();
	}

	public static String byte_() {
		return Dmidecode.queryUUID();
	}
}
