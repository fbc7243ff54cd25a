package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's VirtualMemory (nothing calls its members).
 */
public interface iIiiIiiIIIII {
}
