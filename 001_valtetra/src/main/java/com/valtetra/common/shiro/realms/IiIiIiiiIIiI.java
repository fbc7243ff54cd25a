package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's LinuxBaseboard (not public there; nothing calls its members).
 */
public class IiIiIiiiIIiI implements iIIiIiiIiiii {
}
