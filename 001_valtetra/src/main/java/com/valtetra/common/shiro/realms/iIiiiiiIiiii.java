package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's GraphicsCard.
 */
public interface iIiiiiiIiiii extends oshi.hardware.GraphicsCard {
}
