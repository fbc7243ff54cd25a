/*
 * Maps a one-letter Solaris process state to oshi's OSProcess.State; any letter not listed maps to
 * OTHER.
 */
package com.valtetra.common.shiro.realms;

import oshi.software.os.OSProcess;

/**
 * The process state from the state letter of a Solaris process or thread, as oshi-core's
 * SolarisOSProcess.getStateFromOutput (not public there).
 */
public final class SolarisProcessState {

	public static OSProcess.State getStateFromOutput(char stateValue) {
		switch (stateValue) {
		case 'O':
			return OSProcess.State.RUNNING;
		case 'S':
			return OSProcess.State.SLEEPING;
		// R and W both map to WAITING, not RUNNING; only O gives RUNNING.
		case 'R':
		case 'W':
			return OSProcess.State.WAITING;
		case 'Z':
			return OSProcess.State.ZOMBIE;
		case 'T':
			return OSProcess.State.STOPPED;
		default:
			return OSProcess.State.OTHER;
		}
	}
}
