/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls,
 * with the values of this machine computed by oshi-core instead of the Sigar native library.
 */
package org.hyperic.sigar;

public class Mem {

	private final long total, free;

	Mem(long total, long free) {
		this.total = total;
		this.free = free;
	}

	public long getTotal() { return total; }

	/** Memory available to programs (oshi-core's "available"). */
	public long getFree() { return free; }

	/**
	 * Unlike Sigar's getUsed, page cache counts as free here.
	 */
	public long getUsed() { return total - free; }
}
