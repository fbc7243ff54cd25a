package com.valtetra.common.shiro.realms;

import oshi.driver.unix.solaris.PsInfo;
import oshi.jna.platform.unix.SolarisLibc;

/**
 * Project name of oshi-core's Solaris PsInfo driver: delegates to it.
 */
public final class IIIiIiiIIIii {

	public static SolarisLibc.SolarisLwpsInfo true__6(int pid, int tid) {
		return PsInfo.queryLwpsInfo(pid, tid);
	}

	public static SolarisLibc.SolarisPrUsage true__8(int pid, int tid) {
		return PsInfo.queryPrUsage(pid, tid);
	}
}
