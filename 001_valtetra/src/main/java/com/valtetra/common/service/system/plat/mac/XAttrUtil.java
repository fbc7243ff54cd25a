/*
 * Casts the argument to String and returns it; null passes through unchanged.
 */
package com.valtetra.common.service.system.plat.mac;

public class XAttrUtil {

	public static String true_(Object text) {
		return (String) text;
	}
}
