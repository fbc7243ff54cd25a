package com.valtetra.common.shiro.realms;

/**
 * Stand-in under the name of oshi-core's VirtualMemory, kept for OpenBsdVirtualMemory (nothing calls its members).
 */
public interface VirtualMemory {
}
