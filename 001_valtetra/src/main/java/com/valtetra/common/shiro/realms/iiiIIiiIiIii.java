package com.valtetra.common.shiro.realms;

import oshi.hardware.common.AbstractGraphicsCard;

/**
 * Project name of oshi-core's AbstractGraphicsCard.
 */
public abstract class iiiIIiiIiIii extends AbstractGraphicsCard implements iIiiiiiIiiii {

	protected iiiIIiiIiIii(String name, String deviceId, String vendor, String versionInfo, long vram) {
		super(name, deviceId, vendor, versionInfo, vram);
	}
}
