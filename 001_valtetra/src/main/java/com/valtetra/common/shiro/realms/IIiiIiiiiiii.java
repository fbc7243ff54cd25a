package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's UsbDevice.
 */
public interface IIiiIiiiiiii extends oshi.hardware.UsbDevice {
}
