package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's AbstractComputerSystem.
 */
public abstract class IiiiIiiIiiiI {

	/** manufacturer */
	public abstract String byte_();

	/** model */
	public abstract String if_();

	/** serial number */
	public abstract String do_();

	/** hardware UUID */
	public abstract String true__3();

	public abstract iIIiIiiIiiii byte__2();

	public abstract iIIIiiiiiIiI byte__3();
}
