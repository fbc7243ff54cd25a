package com.valtetra.common.service.system.plat2.unix;

/**
 * Project name of oshi-core's OpenBsdLibc; its structures (Bcachestats) are inherited.
 */
public interface OpenBsdLibc extends oshi.jna.platform.unix.OpenBsdLibc {
}
