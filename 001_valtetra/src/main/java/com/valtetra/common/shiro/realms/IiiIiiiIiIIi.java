package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's LinuxFirmware (not public there; nothing calls its members).
 */
public class IiiIiiiIiIIi implements iIIIiiiiiIiI {
}
