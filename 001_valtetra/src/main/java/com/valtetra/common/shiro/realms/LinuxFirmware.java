package com.valtetra.common.shiro.realms;

/**
 * Stand-in under the name of oshi-core's LinuxFirmware, which is not public there (nothing calls its members).
 */
public class LinuxFirmware implements Firmware {
}
