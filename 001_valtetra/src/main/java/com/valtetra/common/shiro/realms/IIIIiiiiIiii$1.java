package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's OSProcess.State; super_ is INVALID.
 */
public enum IIIIiiiiIiii$1 {
	RUNNING, SLEEPING, WAITING, ZOMBIE, STOPPED, OTHER, super_
}
