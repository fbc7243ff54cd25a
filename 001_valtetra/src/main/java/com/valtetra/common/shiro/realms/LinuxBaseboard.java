package com.valtetra.common.shiro.realms;

/**
 * Stand-in under the name of oshi-core's LinuxBaseboard, which is not public there (nothing calls its members).
 */
public class LinuxBaseboard implements Baseboard {
}
