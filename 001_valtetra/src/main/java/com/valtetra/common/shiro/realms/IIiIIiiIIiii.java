package com.valtetra.common.shiro.realms;

/**
 * The state mapping of oshi-core's SolarisOSProcess (not public there).
 */
public final class IIiIIiiIIiii {

	public static IIIIiiiiIiii$1 true__10(char stateValue) {
		switch (stateValue) {
		case 'O':
			return IIIIiiiiIiii$1.RUNNING;
		case 'S':
			return IIIIiiiiIiii$1.SLEEPING;
		case 'R':
		case 'W':
			return IIIIiiiiIiii$1.WAITING;
		case 'Z':
			return IIIIiiiiIiii$1.ZOMBIE;
		case 'T':
			return IIIIiiiiIiii$1.STOPPED;
		default:
			return IIIIiiiiIiii$1.OTHER;
		}
	}
}
