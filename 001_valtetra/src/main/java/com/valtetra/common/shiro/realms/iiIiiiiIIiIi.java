package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's SoundCard.
 */
public interface iiIiiiiIIiIi extends oshi.hardware.SoundCard {
}
