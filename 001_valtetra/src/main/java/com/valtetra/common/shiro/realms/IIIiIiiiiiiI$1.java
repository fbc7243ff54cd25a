package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's Win32VideoController.VideoControllerProperty.
 */
public enum IIIiIiiiiiiI$1 {
	long_, goto_, char_, class_, super_
}
