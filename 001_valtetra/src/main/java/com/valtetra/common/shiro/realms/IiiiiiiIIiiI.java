package com.valtetra.common.shiro.realms;

import oshi.hardware.CentralProcessor;

/**
 * Project name of oshi-core's CentralProcessor: delegates to it.
 */
public class IiiiiiiIIiiI {

	private final CentralProcessor cpu;

	public IiiiiiiIIiiI(CentralProcessor cpu) {
		this.cpu = cpu;
	}

	public iIIiIIiIIiii true__9() {
		return new iIIiIIiIIiii(cpu.getProcessorIdentifier());
	}

	/** physical processor count */
	public int byte__3() {
		return cpu.getPhysicalProcessorCount();
	}

	/** logical processor count */
	public int do_() {
		return cpu.getLogicalProcessorCount();
	}

	/** maximum frequency in Hz, -1 if unknown */
	public long do__2() {
		return cpu.getMaxFreq();
	}

	/** system CPU ticks, indexed by IIIIiiiiIIiI$2 */
	public long[] byte__4() {
		return cpu.getSystemCpuLoadTicks();
	}
}
