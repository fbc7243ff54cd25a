/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls,
 * with the values of this machine computed by oshi-core instead of the Sigar native library.
 */
package org.hyperic.sigar;

import java.util.Arrays;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.NetworkIF;
import oshi.software.os.OSFileStore;

public class Sigar {

	private final SystemInfo si = new SystemInfo();
	private long[] lastTicks;

	public Mem getMem() throws SigarException {
		GlobalMemory m = si.getHardware().getMemory();
		return new Mem(m.getTotal(), m.getAvailable());
	}

	/** One entry for each logical processor, as Sigar gives. */
	public CpuInfo[] getCpuInfoList() throws SigarException {
		CentralProcessor p = si.getHardware().getProcessor();
		CpuInfo[] list = new CpuInfo[p.getLogicalProcessorCount()];
		// Every slot holds the one CpuInfo built here, where Sigar builds a separate object for
		// each processor.
		Arrays.fill(list, new CpuInfo(p));
		return list;
	}

	/** Usage since the previous call; the first call measures over half a second, as Sigar does. */
	public synchronized CpuPerc getCpuPerc() throws SigarException {
		CentralProcessor p = si.getHardware().getProcessor();
		long[] old = lastTicks;
		if (old == null) {
			old = p.getSystemCpuLoadTicks();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastTicks = p.getSystemCpuLoadTicks();
		return new CpuPerc(old, lastTicks);
	}

	public FileSystem[] getFileSystemList() throws SigarException {
		return si.getOperatingSystem().getFileSystem().getFileStores().stream().map(FileSystem::new).toArray(FileSystem[]::new);
	}

	public FileSystemUsage getFileSystemUsage(String name) throws SigarException {
		// Only an exact mount path matches, and any other path throws; Sigar also accepts any
		// directory.
		for (OSFileStore s : si.getOperatingSystem().getFileSystem().getFileStores()) {
			if (s.getMount().equals(name)) {
				return new FileSystemUsage(s);
			}
		}
		throw new SigarException(name);
	}

	public String[] getNetInterfaceList() throws SigarException {
		return si.getHardware().getNetworkIFs(true).stream().map(NetworkIF::getName).toArray(String[]::new);
	}

	public NetInterfaceConfig getNetInterfaceConfig(String name) throws SigarException {
		for (NetworkIF n : si.getHardware().getNetworkIFs(true)) {
			if (n.getName().equals(name)) {
				return new NetInterfaceConfig(n);
			}
		}
		throw new SigarException(name);
	}
}
