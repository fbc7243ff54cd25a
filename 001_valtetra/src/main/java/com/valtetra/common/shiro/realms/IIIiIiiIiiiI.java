package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's OpenBsdVirtualMemory (not public there; nothing calls its members).
 */
public class IIIiIiiIiiiI implements iIiiIiiIIIII {

	private final IIiIIiiiiiIi globalMemory;

	public IIIiIiiIiiiI(IIiIIiiiiiIi globalMemory) {
		this.globalMemory = globalMemory;
	}
}
