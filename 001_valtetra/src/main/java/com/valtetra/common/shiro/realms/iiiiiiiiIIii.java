package com.valtetra.common.shiro.realms;

import oshi.software.os.OperatingSystem;

/**
 * Project name of oshi-core's OperatingSystem: delegates to it.
 */
public class iiiiiiiiIIii {

	private final OperatingSystem os;

	public iiiiiiiiIIii(OperatingSystem os) {
		this.os = os;
	}

	/** the file system */
	public IIiIIiiiIiII true__10() {
		return IIiIIiiiIiII.of(os.getFileSystem());
	}
}
