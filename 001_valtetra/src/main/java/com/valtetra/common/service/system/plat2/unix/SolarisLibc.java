package com.valtetra.common.service.system.plat2.unix;

/**
 * Project name of oshi-core's SolarisLibc; its structures (SolarisLwpsInfo, SolarisPrUsage) are inherited.
 */
public interface SolarisLibc extends oshi.jna.platform.unix.SolarisLibc {
}
