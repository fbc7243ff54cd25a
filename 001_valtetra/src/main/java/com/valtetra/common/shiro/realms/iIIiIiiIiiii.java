package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's Baseboard (nothing calls its members).
 */
public interface iIIiIiiIiiii {
}
