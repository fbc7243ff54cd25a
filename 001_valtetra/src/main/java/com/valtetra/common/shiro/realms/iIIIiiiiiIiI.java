package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's Firmware (nothing calls its members).
 */
public interface iIIIiiiiiIiI {
}
