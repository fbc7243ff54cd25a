package com.valtetra.common.shiro.realms;

/**
 * Stand-in under the name of oshi-core's Firmware, kept for LinuxFirmware (nothing calls its members).
 */
public interface Firmware {
}
