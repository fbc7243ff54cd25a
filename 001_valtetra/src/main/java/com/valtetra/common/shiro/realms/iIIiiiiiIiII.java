package com.valtetra.common.shiro.realms;

import oshi.hardware.HWPartition;

/**
 * Project name of oshi-core's HWPartition.
 */
public class iIIiiiiiIiII extends HWPartition {

	public iIIiiiiiIiII(String identification, String name, String type, String uuid, long size, int major, int minor,
			String mountPoint) {
		super(identification, name, type, uuid, size, major, minor, mountPoint);
	}

	public static String true__2(Object text) {
		return (String) text;
	}
}
