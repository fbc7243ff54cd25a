package com.valtetra.common.shiro.realms;

import oshi.hardware.CentralProcessor.ProcessorIdentifier;

/**
 * Project name of oshi-core's ProcessorIdentifier: delegates to it.
 */
public class iIIiIIiIIiii {

	private final ProcessorIdentifier id;

	public iIIiIIiIIiii(ProcessorIdentifier id) {
		this.id = id;
	}

	public String if_() {
		return id.getName();
	}

	/** frequency named by the vendor in Hz */
	public long true__3() {
		return id.getVendorFreq();
	}
}
