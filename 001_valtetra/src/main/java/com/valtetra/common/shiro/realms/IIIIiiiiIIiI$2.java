package com.valtetra.common.shiro.realms;

import oshi.hardware.CentralProcessor.TickType;

/**
 * Project name of oshi-core's CentralProcessor.TickType.
 */
public enum IIIIiiiiIIiI$2 {
	case_(TickType.USER), super_(TickType.NICE), SYSTEM(TickType.SYSTEM), if_(TickType.IDLE), catch_(TickType.IOWAIT),
	class_(TickType.IRQ), try_(TickType.SOFTIRQ), char_(TickType.STEAL);

	private final TickType type;

	IIIIiiiiIIiI$2(TickType type) {
		this.type = type;
	}

	/** index into the tick array */
	public int true_() {
		return type.getIndex();
	}
}
