package com.valtetra.common.shiro.realms;

import com.sun.jna.Memory;

import oshi.util.platform.unix.openbsd.OpenBsdSysctlUtil;

/**
 * Project name of oshi-core's OpenBsdSysctlUtil: delegates to it.
 */
public final class IIiiiiiiIIii {

	public static long true__5(String name, long def) {
		return OpenBsdSysctlUtil.sysctl(name, def);
	}

	public static Memory true__7(int[] name) {
		return OpenBsdSysctlUtil.sysctl(name);
	}
}
