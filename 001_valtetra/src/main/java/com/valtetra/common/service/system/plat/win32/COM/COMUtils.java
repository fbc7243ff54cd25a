/*
 * Casts the argument to String and returns it; null passes through unchanged.
 */
package com.valtetra.common.service.system.plat.win32.COM;

public class COMUtils {

	public static String true_(Object text) {
		return (String) text;
	}
}
