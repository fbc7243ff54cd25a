package com.valtetra.common.shiro.realms;

import java.util.ArrayList;
import java.util.List;

import oshi.hardware.common.AbstractUsbDevice;

/**
 * Project name of oshi-core's AbstractUsbDevice.
 */
public abstract class IIiIiiiiIIII extends AbstractUsbDevice implements IIiiIiiiiiii {

	protected IIiIiiiiIIII(String name, String vendor, String vendorId, String productId, String serialNumber,
			String uniqueDeviceId, List<IIiiIiiiiiii> connectedDevices) {
		super(name, vendor, vendorId, productId, serialNumber, uniqueDeviceId, new ArrayList<>(connectedDevices));
	}
}
