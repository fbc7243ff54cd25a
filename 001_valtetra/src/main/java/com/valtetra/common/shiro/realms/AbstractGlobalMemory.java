/*
 * Abstract view of physical memory: subclasses give the total and available amounts, the page size
 * and the matching virtual-memory object.
 */
package com.valtetra.common.shiro.realms;

/**
 * Stand-in under the name of oshi-core's AbstractGlobalMemory, with its member names. It stays: the virtual memory that
 * MemoryStats gives (oshi-core's OpenBsdVirtualMemory) is not public in oshi-core.
 */
public abstract class AbstractGlobalMemory {

	public abstract long getTotal();

	public abstract long getAvailable();

	public abstract long getPageSize();

	public abstract VirtualMemory getVirtualMemory();
}
