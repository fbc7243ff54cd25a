package com.valtetra.common.service.system;

import com.valtetra.common.shiro.realms.iiiiiiiIiIiI;
import com.valtetra.common.shiro.realms.iiiiiiiiIIii;

import oshi.SystemInfo;

/**
 * Project name of oshi-core's SystemInfo: the operating system and the hardware of this machine.
 */
public class IiIIiiiiIiIi {

	private final SystemInfo si = new SystemInfo();

	public iiiiiiiiIIii true_() {
		return new iiiiiiiiIIii(si.getOperatingSystem());
	}

	public iiiiiiiIiIiI true__3() {
		return new iiiiiiiIiIiI(si.getHardware());
	}
}
