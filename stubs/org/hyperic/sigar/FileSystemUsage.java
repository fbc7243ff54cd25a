/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls,
 * with the values of this machine computed by oshi-core instead of the Sigar native library.
 */
package org.hyperic.sigar;

import oshi.software.os.OSFileStore;

/** Sizes in KB, as Sigar gives them. */
public class FileSystemUsage {

	private final long total, free, avail;

	FileSystemUsage(OSFileStore s) {
		total = s.getTotalSpace() / 1024;
		free = s.getFreeSpace() / 1024;
		avail = s.getUsableSpace() / 1024;
	}

	public long getTotal() { return total; }

	public long getFree() { return free; }

	public long getAvail() { return avail; }

	public long getUsed() { return total - free; }

	/** Used part of the space open to users, rounded up to a whole percent, as Sigar does. */
	public double getUsePercent() {
		long u = getUsed() + avail;
		return u == 0 ? 0 : Math.ceil(getUsed() * 100.0 / u) / 100;
	}
}
