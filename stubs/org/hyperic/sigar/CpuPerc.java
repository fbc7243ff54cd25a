/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls,
 * with the values of this machine computed by oshi-core instead of the Sigar native library.
 */
package org.hyperic.sigar;

import oshi.hardware.CentralProcessor.TickType;

/** Shares of CPU time (0 to 1) between two readings of the tick counters. */
public class CpuPerc {

	private final double user, sys, nice, idle, wait, irq, softIrq, stolen;

	CpuPerc(long[] old, long[] now) {
		long total = 0;
		long[] d = new long[now.length];
		for (int i = 0; i < d.length; i++) {
			total += d[i] = now[i] - old[i];
		}
		double t = Math.max(total, 1);
		user = d[TickType.USER.getIndex()] / t;
		sys = d[TickType.SYSTEM.getIndex()] / t;
		nice = d[TickType.NICE.getIndex()] / t;
		idle = d[TickType.IDLE.getIndex()] / t;
		wait = d[TickType.IOWAIT.getIndex()] / t;
		irq = d[TickType.IRQ.getIndex()] / t;
		softIrq = d[TickType.SOFTIRQ.getIndex()] / t;
		stolen = d[TickType.STEAL.getIndex()] / t;
	}

	public double getUser() { return user; }

	public double getSys() { return sys; }

	public double getNice() { return nice; }

	public double getIdle() { return idle; }

	public double getWait() { return wait; }

	public double getIrq() { return irq; }

	public double getSoftIrq() { return softIrq; }

	public double getStolen() { return stolen; }

	/** user + sys + nice + wait, as Sigar computes it. */
	public double getCombined() { return user + sys + nice + wait; }

	public static String int__2(Object text) {
		return (String) text;
	}
}
