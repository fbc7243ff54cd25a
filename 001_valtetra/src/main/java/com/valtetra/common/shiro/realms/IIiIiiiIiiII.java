package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's AbstractBaseboard.
 */
public abstract class IIiIiiiIiiII {

	/** manufacturer */
	public abstract String true_();

	/** model */
	public abstract String if_();

	/** version */
	public abstract String byte_();

	/** serial number */
	public abstract String do_();
}
