package com.valtetra.common.shiro.realms;

import oshi.hardware.HardwareAbstractionLayer;

/**
 * Project name of oshi-core's HardwareAbstractionLayer: delegates to it.
 */
public class iiiiiiiIiIiI {

	private final HardwareAbstractionLayer hal;

	public iiiiiiiIiIiI(HardwareAbstractionLayer hal) {
		this.hal = hal;
	}

	/** the memory */
	public IIiIIiiIIiiI true__3() {
		return IIiIIiiIIiiI.of(hal.getMemory());
	}

	/** the processor */
	public IiiiiiiIIiiI true__5() {
		return new IiiiiiiIIiiI(hal.getProcessor());
	}
}
