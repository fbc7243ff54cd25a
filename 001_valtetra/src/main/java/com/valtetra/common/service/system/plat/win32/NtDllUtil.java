/*
 * Holds one static method, true_, that casts its argument to String.
 */
package com.valtetra.common.service.system.plat.win32;

public class NtDllUtil {

	public static String true_(Object text) {
		return (String) text;
	}
}
