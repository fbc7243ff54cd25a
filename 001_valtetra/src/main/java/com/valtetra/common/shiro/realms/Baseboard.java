package com.valtetra.common.shiro.realms;

/**
 * Stand-in under the name of oshi-core's Baseboard, kept for LinuxBaseboard (nothing calls its members).
 */
public interface Baseboard {
}
