package com.valtetra.common.shiro.realms;

import java.util.List;

import oshi.driver.unix.aix.Lscfg;

/**
 * Project name of oshi-core's AIX Lscfg driver: delegates to it.
 */
public final class iiIiIiiIIIii {

	public static IIIIiiiIIIIi<String, String, String> true__2(List<String> lscfg) {
		return IIIIiiiIIIIi.of(Lscfg.queryBackplaneModelSerialVersion(lscfg));
	}
}
