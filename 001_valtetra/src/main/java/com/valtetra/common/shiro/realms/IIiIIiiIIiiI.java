package com.valtetra.common.shiro.realms;

import oshi.hardware.GlobalMemory;

/**
 * Project name of oshi-core's GlobalMemory; of() gives one that delegates to oshi-core.
 */
public interface IIiIIiiIIiiI {

	/** total memory in bytes */
	long do_();

	/** available memory in bytes */
	long byte_();

	static IIiIIiiIIiiI of(GlobalMemory m) {
		return new IIiIIiiIIiiI() {
			@Override
			public long do_() {
				return m.getTotal();
			}

			@Override
			public long byte_() {
				return m.getAvailable();
			}
		};
	}
}
