package com.valtetra.common.shiro.realms;

import oshi.software.os.unix.aix.AixOSFileStore;

/**
 * Project name of oshi-core's AixOSFileStore.
 */
public class iiiIIiiiiiII extends iiiIIiiiIIiI {

	public iiiIIiiiiiII(String name, String volume, String label, String mount, String options, String uuid,
			String logicalVolume, String description, String fsType, long freeSpace, long usableSpace, long totalSpace,
			long freeInodes, long totalInodes) {
		super(new AixOSFileStore(name, volume, label, mount, options, uuid, logicalVolume, description, fsType,
				freeSpace, usableSpace, totalSpace, freeInodes, totalInodes));
	}
}
