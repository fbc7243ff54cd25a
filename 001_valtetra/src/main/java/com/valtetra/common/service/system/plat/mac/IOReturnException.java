/*
 * Casts the argument to String and returns it; null passes through unchanged.
 */
package com.valtetra.common.service.system.plat.mac;

public class IOReturnException {

	public static String true__2(Object text) {
		return (String) text;
	}
}
