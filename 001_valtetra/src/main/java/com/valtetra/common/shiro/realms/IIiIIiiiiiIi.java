package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's AbstractGlobalMemory.
 */
public abstract class IIiIIiiiiiIi implements IIiIIiiIIiiI {

	/** page size in bytes */
	public abstract long true__2();

	public abstract iIiiIiiIIIII true__3();
}
