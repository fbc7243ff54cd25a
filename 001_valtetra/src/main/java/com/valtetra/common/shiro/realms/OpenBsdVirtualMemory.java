/*
 * Virtual-memory object that keeps a reference, set once at construction, to the global memory it
 * belongs to.
 */
package com.valtetra.common.shiro.realms;

/**
 * Stand-in under the name of oshi-core's OpenBsdVirtualMemory, which is not public there (nothing calls its members).
 */
public class OpenBsdVirtualMemory implements VirtualMemory {

	private final AbstractGlobalMemory globalMemory;

	public OpenBsdVirtualMemory(AbstractGlobalMemory globalMemory) {
		this.globalMemory = globalMemory;
	}
}
