/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls,
 * with the values of this machine computed by oshi-core instead of the Sigar native library.
 */
package org.hyperic.sigar;

import java.net.NetworkInterface;
import java.net.SocketException;

import oshi.hardware.NetworkIF;
import oshi.util.Util;

public class NetInterfaceConfig {

	private final String description, address, hwaddr;
	private long flags;

	NetInterfaceConfig(NetworkIF n) {
		description = n.getDisplayName();
		address = n.getIPv4addr().length > 0 ? n.getIPv4addr()[0] : "0.0.0.0";
		hwaddr = Util.isBlankOrUnknown(n.getMacaddr()) ? "00:00:00:00:00:00" : n.getMacaddr().toUpperCase();
		NetworkInterface ni = n.queryNetworkInterface();
		// RUNNING is set whenever the interface is up, and BROADCAST is never set; Sigar reads
		// both from the OS.
		try {
			// Sigar's flag bits: UP 0x1, LOOPBACK 0x8, POINTOPOINT 0x10, RUNNING 0x40, MULTICAST 0x800
			flags = (ni.isUp() ? 0x41 : 0) | (ni.isLoopback() ? 0x8 : 0) | (ni.isPointToPoint() ? 0x10 : 0) | (ni.supportsMulticast() ? 0x800 : 0);
		} catch (SocketException e) {
			flags = 0;
		}
	}

	public String getDescription() { return description; }

	public String getAddress() { return address; }

	public String getHwaddr() { return hwaddr; }

	public long getFlags() { return flags; }

	public static String int__2(Object text) {
		return (String) text;
	}
}
