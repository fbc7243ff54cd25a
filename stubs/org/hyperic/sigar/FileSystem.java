/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls,
 * with the values of this machine computed by oshi-core instead of the Sigar native library.
 */
package org.hyperic.sigar;

import oshi.software.os.OSFileStore;

public class FileSystem {

	public static final int TYPE_UNKNOWN = 0, TYPE_NONE = 1, TYPE_LOCAL_DISK = 2, TYPE_NETWORK = 3, TYPE_RAM_DISK = 4, TYPE_CDROM = 5, TYPE_SWAP = 6;
	private static final String[] TYPE_NAMES = {"unknown", "none", "local", "remote", "ram", "cdrom", "swap"};

	private final String devName, dirName, sysTypeName;
	private final int type;

	FileSystem(OSFileStore s) {
		devName = s.getVolume();
		dirName = s.getMount();
		sysTypeName = s.getType();
		String d = s.getDescription().toLowerCase();
		// Picks the type from words in the description, where Sigar uses the filesystem type;
		// anything unmatched gives TYPE_NONE.
		type = d.contains("local") || d.contains("fixed") ? TYPE_LOCAL_DISK : d.contains("network") ? TYPE_NETWORK
				: d.contains("ram") ? TYPE_RAM_DISK : d.contains("cd") ? TYPE_CDROM : TYPE_NONE;
	}

	public String getDevName() { return devName; }

	public String getDirName() { return dirName; }

	public String getSysTypeName() { return sysTypeName; }

	public int getType() { return type; }

	public String getTypeName() { return TYPE_NAMES[type]; }
}
