/*
 * Enum of five constants; their names are their only data.
 */
package com.valtetra.common.shiro.realms;

/**
 * The properties that VideoControllerQuery asks of the WMI class Win32_VideoController (WMI reads the constant names).
 */
public enum VideoControllerProperty {
	long_, goto_, char_, class_, super_
}
