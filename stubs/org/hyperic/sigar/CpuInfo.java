/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls,
 * with the values of this machine computed by oshi-core instead of the Sigar native library.
 */
package org.hyperic.sigar;

import oshi.hardware.CentralProcessor;
import oshi.util.FileUtil;
import oshi.util.ParseUtil;

public class CpuInfo {

	private final String vendor, model;
	private final int mhz, totalCores;
	private final long cacheSize;

	CpuInfo(CentralProcessor p) {
		CentralProcessor.ProcessorIdentifier id = p.getProcessorIdentifier();
		vendor = id.getVendor();
		model = id.getName();
		mhz = (int) ((p.getMaxFreq() > 0 ? p.getMaxFreq() : id.getVendorFreq()) / 1000000L);
		totalCores = p.getLogicalProcessorCount();
		// as Sigar on Linux: the "cache size" of /proc/cpuinfo, in KB; else the largest cache that oshi-core finds
		String line = FileUtil.readFile("/proc/cpuinfo", false).stream().filter(l -> l.startsWith("cache size")).findFirst().orElse(null);
		long max = p.getProcessorCaches().stream().mapToLong(CentralProcessor.ProcessorCache::getCacheSize).max().orElse(-1);
		cacheSize = line != null ? ParseUtil.getFirstIntValue(line) : max < 0 ? -1 : max / 1024;
	}

	public String getVendor() { return vendor; }

	public String getModel() { return model; }

	/** Clock rate in MHz. */
	public int getMhz() { return mhz; }

	/** Cache size in KB, -1 if unknown. */
	public long getCacheSize() { return cacheSize; }

	public int getTotalCores() { return totalCores; }
}
