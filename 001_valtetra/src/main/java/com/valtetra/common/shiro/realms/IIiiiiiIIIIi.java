package com.valtetra.common.shiro.realms;

import oshi.hardware.common.AbstractSoundCard;

/**
 * Project name of oshi-core's AbstractSoundCard.
 */
public abstract class IIiiiiiIIIIi extends AbstractSoundCard implements iiIiiiiIIiIi {

	protected IIiiiiiIIIIi(String kernelVersion, String name, String codec) {
		super(kernelVersion, name, codec);
	}
}
