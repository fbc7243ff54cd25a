/*
 * Builds OSHI UsbDevice objects from text lines supplied by the caller, returned either as a flat
 * list or as children of one synthetic root device.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;
import com.valtetra.common.service.system.plat.win32.NtDllUtil;
import oshi.hardware.common.AbstractUsbDevice;
import oshi.util.ParseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

@Immutable
public class UsbDevice extends AbstractUsbDevice {
  public UsbDevice(String name, String vendor, String vendorId, String productId, String serialNumber, String uniqueDeviceId, List<oshi.hardware.UsbDevice> connectedDevices) {
    super(name, vendor, vendorId, productId, serialNumber, uniqueDeviceId, connectedDevices);
  }
  
  public static List<oshi.hardware.UsbDevice> parseUsbDevices(boolean tree, Supplier<List<String>> lscfg) {
    List<oshi.hardware.UsbDevice> devices = new ArrayList<>();
    for (String rawLine : lscfg.get()) {
      String line;
      String[] parts;
      // Only trimmed lines that start with usb and split into exactly three whitespace-separated
      // fields become devices. The limit of 3 keeps spaces inside the last field, so "usb0
      // Available USB Host Controller" gives id usb0 and name "USB Host Controller", with vendor,
      // ids and serial set to unknown and no children.
      if ((line = rawLine.trim()).startsWith("usb") && 
        (parts = ParseUtil.whitespaces.split(line, 3)).length == 3) {
        devices.add(
            new UsbDevice(parts[2], "unknown", "unknown", "unknown",
              "unknown", parts[0], Collections.emptyList()));
      }
    } 
    // In tree mode every parsed device becomes a child of a single root whose name, vendor id and
    // product id come from the true_ helpers; the returned list is fixed-size, unlike the flat
    // ArrayList.
    if (tree) {
      return Arrays.asList(new UsbDevice(
              Iiiiiiiiiiii.true__2(""), 
              "", 
              NtDllUtil.true_(""), 
              Iiiiiiiiiiii.true__2(""), 
              "", 
              "", devices));
    }
    return devices;
  }
}
