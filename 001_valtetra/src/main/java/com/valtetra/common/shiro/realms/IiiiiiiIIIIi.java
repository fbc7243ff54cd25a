package com.valtetra.common.shiro.realms;

import oshi.driver.linux.proc.CpuInfo;

/**
 * Project name of oshi-core's Linux CpuInfo driver: delegates to it.
 */
public class IiiiiiiIIIIi {

	public static String true__2() {
		return CpuInfo.queryCpuManufacturer();
	}

	public static String true__3(Object text) {
		return (String) text;
	}
}
