package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's AbstractGlobalMemory. It stays: the virtual memory that MemoryStats gives
 * (oshi-core's OpenBsdVirtualMemory) is not public in oshi-core.
 */
public abstract class IIiIIiiiiiIi {

	/** total memory in bytes */
	public abstract long do_();

	/** available memory in bytes */
	public abstract long byte_();

	/** page size in bytes */
	public abstract long true__2();

	public abstract iIiiIiiIIIII true__3();
}
