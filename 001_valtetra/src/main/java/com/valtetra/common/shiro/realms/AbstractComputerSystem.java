/*
 * Abstract computer system: subclasses report the manufacturer, model, serial number and hardware
 * UUID, and build the matching baseboard and firmware objects.
 */
package com.valtetra.common.shiro.realms;

/**
 * Stand-in under the name of oshi-core's AbstractComputerSystem, with its member names. It stays: the firmware and
 * baseboard that SystemInfoProvider makes (oshi-core's LinuxFirmware and LinuxBaseboard) are not public there.
 */
public abstract class AbstractComputerSystem {

	public abstract String getManufacturer();

	public abstract String getModel();

	public abstract String getSerialNumber();

	public abstract String getHardwareUUID();

	public abstract Baseboard createBaseboard();

	public abstract Firmware createFirmware();
}
